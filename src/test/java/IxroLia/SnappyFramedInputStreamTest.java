/*
 * Checks SnappyFramedInputStream, which reads the Snappy framing format: chunks with a type byte,
 * a 24-bit length, a masked CRC-32C and a payload. The helpers build such chunks by hand, so
 * skippable, padding and bad chunks can be fed alongside output from the airlift writer.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32C;

import org.junit.jupiter.api.Test;

import io.airlift.compress.snappy.SnappyFramedOutputStream;

class SnappyFramedInputStreamTest {

	/** Reads as a caller must: until read returns 0 (it never returns -1). */
	private static byte[] readAll(SnappyFramedInputStream s, int bufferSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[bufferSize];
		int n;
		// Stops at the first 0, which marks the end of the data.
		while ((n = s.read(buf, 0, buf.length)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** One chunk: type, 24-bit little-endian length, masked CRC-32C (little-endian), payload. */
	private static byte[] chunk(int type, byte[] payload, byte[] checksummed) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length field counts the 4 checksum bytes as part of the chunk.
		int len = payload.length + (checksummed == null ? 0 : 4);
		out.write(type);
		out.write(len);
		out.write(len >> 8);
		out.write(len >> 16);
		// A null checksummed array writes no CRC, as skippable and padding chunks need; otherwise
		// the CRC covers the uncompressed bytes, which for a compressed chunk differ from the
		// payload.
		if (checksummed != null) {
			CRC32C crc = new CRC32C();
			crc.update(checksummed);
			long c = crc.getValue();
			// Masks the CRC by rotating it right 15 bits and adding the format's constant, kept to
			// 32 bits; the bytes are then written low byte first.
			long m = (((c >>> 15) | (c << 17)) + 0xa282ead8L) & 0xffffffffL;
			for (int i = 0; i < 4; i++)
				out.write((int) (m >> (8 * i)));
		}
		out.writeBytes(payload);
		return out.toByteArray();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static SnappyFramedInputStream open(byte[]... chunks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] c : chunks)
			out.writeBytes(c);
		// Concatenates the chunks into one stream with no identifier unless one is passed in.
		return new SnappyFramedInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	void readsWhatAnOutsideWriterFramed() throws Exception {
		// Compressible text plus random bytes (stored as uncompressed chunks), over several 64 KiB chunks
		ByteArrayOutputStream original = new ByteArrayOutputStream();
		// About 150,000 bytes of compressible text, then 70,000 random bytes that the writer
		// stores uncompressed, so several 64 KiB chunks of both kinds are read.
		for (int i = 0; original.size() < 150_000; i++)
			original.writeBytes(ascii("line " + i + " of the framed snappy test\n"));
		byte[] noise = new byte[70_000];
		new Random(1).nextBytes(noise);
		original.writeBytes(noise);

		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		try (OutputStream w = new SnappyFramedOutputStream(framed)) {
			w.write(original.toByteArray());
		}

		SnappyFramedInputStream s = new SnappyFramedInputStream(new ByteArrayInputStream(framed.toByteArray()));
		// checkIdentifier reads and checks the writer's leading stream identifier chunk.
		s.checkIdentifier();
		// A 10,000-byte buffer makes reads end inside chunks.
		assertArrayEquals(original.toByteArray(), readAll(s, 10_000));
	}

	@Test
	void skipsIdentifierSkippableAndPaddingChunks() throws Exception {
		byte[] a = ascii("first ");
		byte[] b = ascii("second");
		// raw Snappy block: varint length 4, literal tag (4-1)<<2, "abcd"
		byte[] block = { 4, 3 << 2, 'a', 'b', 'c', 'd' };
		// Types 0x80 and 0xFE are skipped without output; 0x01 is stored and 0x00 compressed.
		SnappyFramedInputStream s = open(SnappyFramedInputStream.STREAM_IDENTIFIER, chunk(0x01, a, a),
				chunk(0x80, ascii("skip me"), null), chunk(0xFE, new byte[5], null), chunk(0x00, block, ascii("abcd")),
				chunk(0x01, b, b));
		// A 3-byte buffer makes each chunk span several reads.
		assertEquals("first abcdsecond", new String(readAll(s, 3), StandardCharsets.US_ASCII));
	}

	@Test
	void rejectsBadInput() throws Exception {
		byte[] a = ascii("data");
		StreamException crc = assertThrows(StreamException.class,
				() -> readAll(open(chunk(0x01, a, ascii("date"))), 16));
		assertEquals("CRC failed.", crc.getMessage());

		byte[] chunk = chunk(0x01, a, a);
		byte[] truncated = java.util.Arrays.copyOf(chunk, chunk.length - 1);
		// A chunk one byte short ends the stream early with "stream end".
		StreamException end = assertThrows(StreamException.class, () -> readAll(open(truncated), 16));
		assertEquals("stream end", end.getMessage());

		// Type 0x05 is neither a data chunk nor a skippable one, so reading it throws.
		assertThrows(StreamException.class, () -> readAll(open(chunk(0x05, a, a)), 16));

		byte[] badId = SnappyFramedInputStream.STREAM_IDENTIFIER.clone();
		// Changing one byte of the identifier makes checkIdentifier throw.
		badId[5] = 'n';
		assertThrows(StreamException.class, () -> open(badId).checkIdentifier());
	}
}
