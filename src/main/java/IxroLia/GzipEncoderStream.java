/*
 * Writes one gzip member around raw deflate output. The constructor makes the raw Deflater and the
 * CRC32 that the trailer reads. writeHeader puts out the fixed ten bytes, and writeTrailer appends
 * the CRC and the input length, so the header must come before the data and the trailer after the
 * deflater has read all input.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes one gzip member (RFC 1952): a 10-byte header without name or time, the raw deflate
 * data, and the CRC-32 and length modulo 2^32 of the input, both little-endian.
 */
public class GzipEncoderStream extends EncoderStream
{
	/**
	 * Magic bytes, method 8 (deflate), no flags, a zero modification time, zero extra flags, and
	 * 0xff as the OS byte.
	 */
	private static final byte[] HEADER = { 0x1f, (byte)0x8b, 8, 0, 0, 0, 0, 0, 0, (byte)0xff };

	public GzipEncoderStream(OutputStream out)
	{
		super(out);
		// nowrap is true so the deflater emits bare deflate blocks; gzip supplies its own framing,
		// and a zlib header here would corrupt the member.
		deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		checksum = new CRC32();
	}

	@Override
	protected void writeHeader() throws IOException
	{
		out.write(HEADER);
	}

	@Override
	protected void writeTrailer() throws IOException
	{
		long crc = checksum.getValue();
		// getBytesRead counts uncompressed input. Only its low 32 bits are written, so 2^32 + 5
		// bytes are stored as 5.
		long size = deflater.getBytesRead();
		out.write(new byte[] { (byte)crc, (byte)(crc >> 8), (byte)(crc >> 16), (byte)(crc >> 24),
				(byte)size, (byte)(size >> 8), (byte)(size >> 16), (byte)(size >> 24) });
	}
}
