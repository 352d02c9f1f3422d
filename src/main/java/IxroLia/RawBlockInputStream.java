/*
 * readPreamble reads the varint length prefix first. On the first read the stream takes the rest
 * of the source, puts the prefix back in front and decompresses the whole block into memory.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;

import io.airlift.compress.MalformedInputException;
import io.airlift.compress.snappy.SnappyDecompressor;

/**
 * Reads one raw Snappy block (a varint uncompressed length, then literals and copies) from the
 * body of a framing-format chunk. The block is decoded with aircompressor's pure-Java Snappy
 * decompressor on the first read and then served from memory.
 */
public class RawBlockInputStream extends InputStream {
	private final InputStream source;
	/**
	 * The prefix bytes are kept because the decompressor reads the uncompressed length from the
	 * block itself.
	 */
	private final byte[] preamble = new byte[5];
	private int preambleLength = 0;
	private int length = 0;
	private byte[] block = null;
	private int position = 0;

	public RawBlockInputStream(InputStream in) {
		this.source = in;
	}

	/** Reads the varint uncompressed length (at most 5 bytes, 7 bits each, low bits first). */
	public void readPreamble() throws IOException {
		int shift = 0;
		while (true) {
			int b = source.read();
			if (b < 0)
				throw new StreamException("stream end");
			if (preambleLength == preamble.length)
				throw new StreamException("Snappy format error, invalid uncompressed length");
			preamble[preambleLength++] = (byte) b;
			// For example, the bytes 0xE8 0x07 give 0x68 + (7 << 7) = 1000.
			length |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0)
				break;
			shift += 7;
		}
	}

	public int uncompressedLength() {
		return length;
	}

	private void decode() throws IOException {
		if (block != null)
			return;
		// Reads to the end of the source, so the source must end exactly where the chunk body
		// ends.
		byte[] body = source.readAllBytes();
		byte[] input = new byte[preambleLength + body.length];
		System.arraycopy(preamble, 0, input, 0, preambleLength);
		System.arraycopy(body, 0, input, preambleLength, body.length);
		// A fifth length byte can set the sign bit, so the length is read as unsigned, and sizes
		// too large for an array are rejected.
		long size = length & 0xffffffffL;
		if (size > Integer.MAX_VALUE - 8)
			throw new StreamException("Snappy format error, invalid uncompressed length");
		block = new byte[(int) size];
		try {
			int n = new SnappyDecompressor().decompress(input, 0, input.length, block, 0, block.length);
			// A block that decodes to fewer bytes than its prefix declares is also a format error.
			if (n != block.length)
				throw new StreamException("Snappy format error, invalid uncompressed length");
		} catch (MalformedInputException e) {
			throw new StreamException(e);
		}
	}

	@Override
	public int read() throws IOException {
		decode();
		return position < block.length ? (block[position++] & 0xff) : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		decode();
		// A zero count returns 0 even at the end of the block, as the InputStream contract
		// requires.
		if (count == 0)
			return 0;
		int n = Math.min(count, block.length - position);
		if (n <= 0)
			return -1;
		System.arraycopy(block, position, buffer, offset, n);
		position += n;
		return n;
	}
}
