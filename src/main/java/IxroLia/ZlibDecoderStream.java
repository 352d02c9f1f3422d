/*
 * Reads zlib data by giving the body to a raw-mode Inflater and handling the two-byte header and
 * the four-byte Adler-32 trailer itself. checkTrailer compares the trailer with
 * checksum.getValue() only when verify is on.
 */
package IxroLia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Decodes zlib data: readHeader takes the two-byte header from the source (unless the caller
 * has already removed it), then the raw deflate body is inflated and followed by the Adler-32 of
 * the data, big-endian, which is checked when verify is set. With raw set there is neither
 * header nor trailer.
 */
public class ZlibDecoderStream extends DecoderStream
{
	private boolean verify = false;

	public ZlibDecoderStream(InputStream in, boolean raw) throws IOException
	{
		super(in);
		// With nowrap true, the inflater expects no zlib header or trailer of its own.
		inflater = new Inflater(true);
		checksum = new Adler32();
		trailerLength = raw ? 0 : 4;
	}

	public void setVerify(boolean verify)
	{
		this.verify = verify;
	}

	/** Reads the zlib header from the source. */
	public void readHeader() throws IOException
	{
		ZlibHeaderReader header = new ZlibHeaderReader();
		byte[] b = new byte[1];

		while (!header.isDone())
		{
			// Reads one byte at a time, so no byte of the deflate body is taken from the source.
			int c = in.read();

			if (c < 0)
			{
				throw new EOFException("Unexpected end of ZLIB header");
			}

			b[0] = (byte)c;
			header.consume(b, 0, 1);
		}
	}

	@Override
	protected void checkTrailer(byte[] trailer) throws IOException
	{
		if (!verify || trailer.length < 4)
		{
			return;
		}

		// Assembled big-endian, with each byte masked to stop sign extension: bytes 12 34 56 78
		// give 0x12345678.
		long value = ((trailer[0] & 0xffL) << 24) | ((trailer[1] & 0xffL) << 16) | ((trailer[2] & 0xffL) << 8) | (trailer[3] & 0xffL);

		if (value != checksum.getValue())
		{
			throw new ZipException("Incorrect ZLIB data check");
		}
	}
}
