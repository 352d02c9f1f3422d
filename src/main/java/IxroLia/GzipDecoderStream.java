/*
 * Reads a gzip member through the DecoderStream base, which is given a raw Inflater, a CRC-32
 * checksum and an 8-byte trailer to check. readHeader must be called first when the header is
 * still in the source. read counts the inflated bytes so that checkTrailer can compare the count
 * and the checksum with the trailer.
 */
package IxroLia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Decodes a gzip member: readHeader takes the header from the source (unless the caller has
 * already removed it), then the raw deflate body is inflated and the trailer (CRC-32 and length
 * modulo 2^32, both little-endian) is checked.
 */
public class GzipDecoderStream extends DecoderStream
{
	private long size = 0;

	public GzipDecoderStream(InputStream in) throws IOException
	{
		super(in);
		// true selects raw deflate data with no zlib wrapper, since gzip has its own header and
		// trailer.
		inflater = new Inflater(true);
		checksum = new CRC32();
		trailerLength = 8;
	}

	/** Reads the gzip header from the source. The passphrase is not used by gzip. */
	public void readHeader(String passphrase) throws IOException
	{
		GzipHeaderReader header = new GzipHeaderReader();
		byte[] b = new byte[1];

		// The header is fed one byte at a time so that nothing past its end is taken from the
		// source, leaving the deflate body for the inflater.
		while (!header.isDone())
		{
			int c = in.read();

			if (c < 0)
			{
				throw new EOFException("Unexpected end of GZIP header");
			}

			b[0] = (byte)c;
			header.consume(b, 0, 1);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int n = super.read(buffer, offset, length);

		if (n > 0)
		{
			size += n;
		}

		return n;
	}

	@Override
	protected void checkTrailer(byte[] trailer) throws IOException
	{
		// The size field holds the length modulo 2^32, so the count is masked to 32 bits;
		// 4294967297 bytes match a stored size of 1.
		if (readInt(trailer, 0) != checksum.getValue() || readInt(trailer, 4) != (size & 0xffffffffL))
		{
			throw new ZipException("Corrupt GZIP trailer");
		}
	}

	private static long readInt(byte[] b, int off)
	{
		// Assembles four bytes little-endian into an unsigned value, so it compares correctly with
		// the CRC and the masked size.
		return (b[off] & 0xffL) | ((b[off + 1] & 0xffL) << 8) | ((b[off + 2] & 0xffL) << 16) | ((b[off + 3] & 0xffL) << 24);
	}
}
