/*
 * Decodes the Snappy framing format from a source stream into a growing buffer of plain bytes.
 * readBlock reads one chunk, a type byte and a 3-byte little-endian length, and checks the 4-byte
 * masked checksum of data chunks before appending their bytes. read(byte[], int, int) pulls chunks
 * until enough is buffered or the source reports nothing available, then hands out bytes from the
 * front of the buffer. checkIdentifier reads the stream identifier bytes and compares them.
 */
package IxroLia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SnappyFramedInputStream extends InputStream {

	public static final byte[] STREAM_IDENTIFIER = { (byte) 0xff, 0x06, 0x00, 0x00, 0x73, 0x4e, 0x61, 0x50, 0x70, 0x59 };

	// Largest amount of uncompressed data a single chunk may hold in the framing format
	private static final long MAX_UNCOMPRESSED_CHUNK_LENGTH = 65536L;
	private static final int CHECKSUM_LENGTH = 4;

	private boolean closeUnderlying = false;
	private InputStream source = null;
	private ByteBuilder decoded = new ByteBuilder();

	public SnappyFramedInputStream(InputStream in) {
		this.source = in;
	}

	@Override
	public int read() {
		throw new StreamException("not implemented read()");
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws java.io.IOException {
		// The loop is bounded by available(), so a call can return fewer bytes than asked, and 0
		// when the buffer is empty and the source reports nothing available.
		while (decoded.size() < count && source.available() > 0) {
			readBlock();
		}

		byte[] b = decoded.array();
		if (count >= decoded.size()) {
			count = decoded.size();
			System.arraycopy(b, 0, buffer, offset, count);
			decoded.clear();
			return count;
		} else {
			System.arraycopy(b, 0, buffer, offset, count);
			// Only the handed-out prefix is discarded; the rest stays for the next read.
			decoded.discard(0, count);
			return count;
		}
	}

	public void checkIdentifier() throws java.io.IOException {
		byte[] b = new byte[STREAM_IDENTIFIER.length];
		readFully(b);

		for (int i = 0; i < b.length; i++) {
			if (b[i] != STREAM_IDENTIFIER[i])
				throw new StreamException("Invalid Identifier frame.");
		}
	}

	public void setCloseUnderlying(boolean b) {
		closeUnderlying = b;
	}

	@Override
	public void close() {
		if (closeUnderlying) {
			try {
				source.close();
			} catch (java.io.IOException e) {
				throw new StreamException(e);
			}
		}
	}

	private void readBlock() throws java.io.IOException {
		int flag = source.read();

		byte[] b = new byte[3];
		readFully(b);
		// Little-endian; for example, the bytes 0x10 0x00 0x00 give 16.
		int len = ((b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16));

		if (flag == 0xFF) {
			// stream id
			source.skip(len);
		} else if (flag == 0x00) {
			// compressed
			if (len < CHECKSUM_LENGTH)
				throw new StreamException("Snappy format error, invalid chunk length");
			// len covers the 4 checksum bytes plus the compressed data, so len - 4 bytes of
			// payload follow.
			byte[] crc32 = new byte[CHECKSUM_LENGTH];
			readFully(crc32);
			long crcLong = ((crc32[0] & 0xFFL) | ((crc32[1] & 0xFFL) << 8) | ((crc32[2] & 0xFFL) << 16)
					| ((crc32[3] & 0xFFL) << 24));

			byte[] content = new byte[len - crc32.length];
			readFully(content);
			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			RawBlockInputStream bin = new RawBlockInputStream(bis);
			bin.readPreamble();

			// Read as unsigned 32-bit before the bound check, so a value that would be negative as
			// an int is rejected rather than used to size an array.
			long uncompressedLength = bin.uncompressedLength() & 0xffffffffL;
			if (uncompressedLength > MAX_UNCOMPRESSED_CHUNK_LENGTH)
				throw new StreamException("Snappy format error, invalid uncompressed length");
			byte[] buffer = new byte[(int) uncompressedLength];
			int count = bin.read(buffer);
			ChecksumCalculator crc = new ChecksumCalculator();
			// The checksum covers the decompressed bytes, unlike the uncompressed chunk below,
			// where it covers the stored bytes as they are.
			crc.update(buffer, 0, count);

			if (maskChecksum(crc.getValue()) != crcLong)
				throw new StreamException("CRC failed.");

			decoded.write(buffer, 0, count);
		} else if (flag == 0x01) {
			// uncompressed
			if (len < CHECKSUM_LENGTH)
				throw new StreamException("Snappy format error, invalid chunk length");
			byte[] crc32 = new byte[CHECKSUM_LENGTH];
			readFully(crc32);
			long crcLong = ((crc32[0] & 0xFFL) | ((crc32[1] & 0xFFL) << 8) | ((crc32[2] & 0xFFL) << 16)
					| ((crc32[3] & 0xFFL) << 24));

			byte[] content = new byte[len - crc32.length];
			readFully(content);

			ChecksumCalculator crc = new ChecksumCalculator();
			crc.update(content, 0, content.length);

			if (maskChecksum(crc.getValue()) != crcLong)
				throw new StreamException("CRC failed.");

			decoded.write(content);
		} else if (flag >= 0x80 && flag <= 0xfe) {
			// Reserved skippable chunks and padding (0xFE)
			source.skip(len);
		} else if (flag >= 0x02 && flag <= 0x7F) {
			// Reserved unskippable chunks
			throw new StreamException("Snappy format error, unskippable block");
		}
	}

	// Rotates the 32-bit checksum right by 15 bits and adds the mask constant
	public long maskChecksum(long c) {
		c = c & 0xffffffffL;
		return (((c >> 15) | (c << 17)) + 0xa282ead8L) & 0xffffffffL;
	}

	/**
	 * Throws as soon as source.read returns 0 or -1 before the buffer is full.
	 */
	private void readFully(byte[] buffer) throws java.io.IOException {
		int cnt = 0;
		int len = buffer.length;
		while (len > 0) {
			int n = source.read(buffer, cnt, len);
			if (n > 0) {
				len -= n;
				cnt += n;
			} else {
				throw new StreamException("stream end");
			}
		}
	}
}
