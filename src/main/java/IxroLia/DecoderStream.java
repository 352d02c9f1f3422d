/*
 * Serves decoded bytes through read. Without an inflater it forwards the source. With one, it
 * loops inflating and refilling the 8192-byte input buffer, then collects and checks the trailer
 * once the inflater finishes. The input buffer, its length and the trailer state are shared
 * between read and readTrailer. ended stays set afterwards, so later reads return -1. This class
 * never sets inflater, checksum or trailerLength itself.
 */
package IxroLia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads decoded data from a source stream. This base passes the bytes through unchanged; the
 * gzip and zlib subclasses give it an Inflater for the raw deflate body (their header is read
 * separately) and check their trailer after it.
 * <p>
 * In streaming mode a read that finds no source bytes available returns 0 instead of blocking or
 * ending, so more input can be added to the source later. With partial input allowed, a source
 * that ends inside the compressed data ends the stream without an error. When finished is set,
 * close also closes the source.
 */
public class DecoderStream extends InputStream
{
	protected final InputStream in;
	protected Inflater inflater = null;
	protected Checksum checksum = null;
	protected int trailerLength = 0;

	private boolean finished = false;
	private boolean streaming = false;
	private boolean allowPartial = false;

	private final byte[] input = new byte[8192];
	private int inputLength = 0;
	private byte[] trailer = null;
	private int trailerCount = 0;
	private boolean ended = false;
	private boolean outputPending = false;
	private boolean closed = false;

	public DecoderStream(InputStream in) throws IOException
	{
		this.in = in;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public void setStreaming(boolean streaming)
	{
		this.streaming = streaming;
	}

	public void setAllowPartial(boolean allowPartial)
	{
		this.allowPartial = allowPartial;
	}

	/** Checks the trailer that follows the deflate data; the subclasses override it. */
	protected void checkTrailer(byte[] trailer) throws IOException
	{
	}

	/** More than 0 while a read can produce output or make progress without blocking. */
	@Override
	public int available() throws IOException
	{
		if (inflater == null)
		{
			return in.available();
		}

		if (ended)
		{
			return 0;
		}

		// Output is pending when the last inflate filled the caller's whole buffer, so more may be
		// waiting. A finished inflater still has the trailer step to run.
		if (outputPending || inflater.finished() || !inflater.needsInput())
		{
			return 1;
		}

		return in.available() > 0 ? 1 : 0;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n;

		// A single-byte read cannot return 0, so in streaming mode missing data gives -1;
		// otherwise it retries.
		while ((n = read(b, 0, 1)) == 0)
		{
			if (streaming)
			{
				return -1;
			}
		}

		return n < 0 ? -1 : (b[0] & 0xff);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		if (inflater == null)
		{
			// Without an inflater, only streaming mode avoids blocking, by returning 0 when
			// nothing is available.
			if (streaming && in.available() <= 0)
			{
				return 0;
			}

			return in.read(buffer, offset, length);
		}

		if (length == 0)
		{
			return 0;
		}

		while (true)
		{
			if (ended)
			{
				return -1;
			}

			if (inflater.finished())
			{
				if (!readTrailer())
				{
					return 0;
				}

				ended = true;
				return -1;
			}

			int n;

			try
			{
				n = inflater.inflate(buffer, offset, length);
			}
			catch (DataFormatException e)
			{
				throw new ZipException(e.getMessage() == null ? "Invalid compressed data" : e.getMessage());
			}

			// Remembered for available(): a full buffer may leave more output inside the inflater.
			outputPending = n == length;

			if (n > 0)
			{
				if (checksum != null)
				{
					checksum.update(buffer, offset, n);
				}

				return n;
			}

			if (inflater.finished())
			{
				// Finished with no output: loop back so the trailer is read.
				continue;
			}

			if (inflater.needsDictionary())
			{
				throw new ZipException("Preset dictionary not supported");
			}

			if (inflater.needsInput())
			{
				if (streaming && in.available() <= 0)
				{
					return 0;
				}

				// Refills from the start of input; readTrailer relies on this buffer holding the
				// bytes the inflater left unused.
				inputLength = in.read(input, 0, input.length);

				if (inputLength < 0)
				{
					inputLength = 0;

					if (allowPartial)
					{
						// A truncated stream ends quietly: -1 normally, or 0 in streaming mode so
						// more data may still come.
						return streaming ? 0 : -1;
					}

					throw new EOFException("Unexpected end of compressed stream");
				}

				inflater.setInput(input, 0, inputLength);
			}
		}
	}

	/**
	 * Collects the trailer from the input the inflater left over and from the source. Returns
	 * false while it is incomplete in streaming mode; checks it once complete.
	 */
	private boolean readTrailer() throws IOException
	{
		if (trailer == null)
		{
			trailer = new byte[trailerLength];

			int remaining = inflater.getRemaining();
			trailerCount = Math.min(remaining, trailerLength);
			// The unused input sits at the end of the buffer: with inputLength 100 and 12
			// remaining, the trailer starts at byte 88.
			System.arraycopy(input, inputLength - remaining, trailer, 0, trailerCount);
		}

		while (trailerCount < trailerLength)
		{
			if (streaming && in.available() <= 0)
			{
				return false;
			}

			int n = in.read(trailer, trailerCount, trailerLength - trailerCount);

			if (n < 0)
			{
				if (allowPartial)
				{
					return true;
				}

				throw new EOFException("Unexpected end of compressed stream");
			}

			trailerCount += n;
		}

		checkTrailer(trailer);
		return true;
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
		{
			return;
		}

		closed = true;

		if (inflater != null)
		{
			inflater.end();
		}

		if (finished)
		{
			in.close();
		}
	}
}
