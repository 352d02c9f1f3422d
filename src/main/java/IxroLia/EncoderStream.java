/*
 * Compresses the bytes written to it into a target stream, or passes them through unchanged when
 * no Deflater is set. Subclasses install the deflater and checksum and override writeHeader and
 * writeTrailer. The header goes out lazily at the first non-empty write, flush or close, so even
 * an empty stream gets a header and trailer on close. Each write feeds the deflater and drains it
 * through an 8192-byte block to the target. flush forces a sync flush, and close finishes the
 * deflate stream, writes the trailer and ends the deflater.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;
import java.util.zip.Deflater;

/**
 * Writes encoded data to a target stream. This base passes the bytes through unchanged; the gzip
 * and zlib subclasses give it a Deflater, whose level setLevel sets, and write their header
 * before the first output and their trailer on close. flush pushes out all data written so far
 * (a sync flush), close completes the encoded stream. When finished is set, close also closes
 * the target.
 */
public class EncoderStream extends OutputStream
{
	protected final OutputStream out;
	protected Deflater deflater = null;
	protected Checksum checksum = null;

	private boolean finished = false;
	private boolean started = false;
	private boolean closed = false;
	private final byte[] block = new byte[8192];

	public EncoderStream(OutputStream out)
	{
		this.out = out;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public void setLevel(int level)
	{
		if (deflater != null)
		{
			deflater.setLevel(level);
		}
	}

	/** Writes the header; called once before the first encoded bytes. */
	protected void writeHeader() throws IOException
	{
	}

	/** Writes the trailer after the last encoded bytes. */
	protected void writeTrailer() throws IOException
	{
	}

	private void start() throws IOException
	{
		if (!started)
		{
			started = true;
			writeHeader();
		}
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte)b }, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		// With no deflater the bytes go straight to the target; no header, checksum or deflater
		// state is involved.
		if (deflater == null)
		{
			out.write(data, offset, length);
			return;
		}

		// An empty write neither starts the header nor touches the deflater.
		if (length == 0)
		{
			return;
		}

		start();

		// The checksum is taken over the uncompressed bytes, before they are deflated.
		if (checksum != null)
		{
			checksum.update(data, offset, length);
		}

		deflater.setInput(data, offset, length);

		// The deflater holds on to the caller's array, so output is drained until all of it is
		// consumed before write returns.
		while (!deflater.needsInput())
		{
			drain(Deflater.NO_FLUSH);
		}
	}

	private int drain(int mode) throws IOException
	{
		int n = deflater.deflate(block, 0, block.length, mode);

		if (n > 0)
		{
			out.write(block, 0, n);
		}

		return n;
	}

	@Override
	public void flush() throws IOException
	{
		// After close the deflater has been ended, so only the target is flushed.
		if (deflater != null && !closed)
		{
			start();

			// A sync flush that fills the whole block may have more output pending, so it repeats
			// until a call returns fewer than 8192 bytes.
			while (drain(Deflater.SYNC_FLUSH) == block.length)
			{
			}
		}

		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		// A second close does nothing.
		if (closed)
		{
			return;
		}

		if (deflater != null)
		{
			start();
			// finish marks the end of input; draining until finished emits the final deflate
			// block, and only then may the trailer follow.
			deflater.finish();

			while (!deflater.finished())
			{
				drain(Deflater.NO_FLUSH);
			}

			writeTrailer();
			deflater.end();
		}

		// closed is set before the target is touched, so later flush and close calls leave the
		// ended deflater alone.
		closed = true;
		out.flush();

		// The target is closed only after setFinished(true); otherwise it stays open for the
		// caller.
		if (finished)
		{
			out.close();
		}
	}
}
