/*
 * Tests PayloadCodec in none, gzip and zlib modes. In the push style, data is fed through setInput
 * and then flushOutput, finish or decode, and results reach a CodecListener. In the stream style,
 * wrapOutput and wrapInput wrap Java streams. Output is checked against the JDK's own gzip and
 * zlib streams in both directions, including header extras, input split into small pieces, bad
 * checksums, truncated data and a reset between streams. Push-style decode errors are
 * InternalException. A truncated wrapped stream raises EOFException.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

	/**
	 * Collects encoded and decoded callbacks into separate buffers, so the output of one direction
	 * is never mixed with the other.
	 */
	static class Listener implements CodecListener {
		final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		final ByteArrayOutputStream decoded = new ByteArrayOutputStream();

		@Override
		public void onEncoded(byte[] data) {
			encoded.writeBytes(data);
		}

		@Override
		public void onDecoded(byte[] data) {
			decoded.writeBytes(data);
		}
	}

	/**
	 * The numbers i * 7919 % 1000 repeat with period 1000, so the text is long and repetitive and
	 * compresses well.
	 */
	private static final byte[] TEXT = text();

	private static byte[] text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4000; i++)
			sb.append("payload line ").append(i * 7919 % 1000).append('\n');
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The JDK streams act as an independent reference: the codec's output must read back through
	 * them, and their output must decode through the codec.
	 */
	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream z = new GZIPOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	private static byte[] zlib(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream z = new DeflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** Compresses TEXT in three pieces the way a caller feeds the codec. */
	private static byte[] encode(PayloadCodec c, Listener l) {
		// The last piece takes the remainder when the length is not divisible by 3.
		int third = TEXT.length / 3;
		c.setInput(Arrays.copyOfRange(TEXT, 0, third));
		c.flushOutput(false);
		c.setInput(Arrays.copyOfRange(TEXT, third, 2 * third));
		c.flushOutput(false);
		int before = l.encoded.size();
		c.setInput(Arrays.copyOfRange(TEXT, 2 * third, TEXT.length));
		c.finish();
		byte[] all = l.encoded.toByteArray();
		// The captured output equals exactly what the listener received after the last setInput,
		// so it holds only the bytes produced since the previous flush.
		assertArrayEquals(Arrays.copyOfRange(all, before, all.length), c.getCapturedOutput());
		return all;
	}

	/** Feeds data to decode() in pieces of the given size and returns what the listener got. */
	private static byte[] decode(PayloadCodec c, Listener l, byte[] data, int piece) {
		// The buffer is cleared so that each call returns only the output of this stream. The last
		// piece may be shorter than piece.
		l.decoded.reset();
		for (int i = 0; i < data.length; i += piece) {
			c.setInput(Arrays.copyOfRange(data, i, Math.min(data.length, i + piece)));
			c.decode();
		}
		return l.decoded.toByteArray();
	}

	@Test
	void gzipEncodingReadsBackWithTheJdk() throws Exception {
		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		c.setMode(PayloadCodec.MODE_GZIP);
		c.setLevel(6);
		byte[] gz = encode(c, l);
		assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
	}

	@Test
	void zlibEncodingReadsBackWithTheJdk() throws Exception {
		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		c.setMode(PayloadCodec.MODE_ZLIB);
		byte[] zz = encode(c, l);
		assertArrayEquals(TEXT, new InflaterInputStream(new ByteArrayInputStream(zz)).readAllBytes());
	}

	@Test
	void decodesJdkGzipAndZlibFedInPieces() throws Exception {
		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		c.setMode(PayloadCodec.MODE_GZIP);
		// Pieces of 3 bytes split the gzip header and trailer across calls, so the decoder must
		// keep partial header and trailer state between calls.
		assertArrayEquals(TEXT, decode(c, l, gzip(TEXT), 3));

		PayloadCodec z = new PayloadCodec(l, null);
		z.setMode(PayloadCodec.MODE_ZLIB);
		assertArrayEquals(TEXT, decode(z, l, zlib(TEXT), 1000));
	}

	@Test
	void gzipHeaderWithNameAndExtraField() throws Exception {
		// FEXTRA (2-byte length, data) and FNAME (zero-terminated) after the fixed 10 bytes
		byte[] plain = gzip(TEXT);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		gz.write(plain, 0, 10);
		// FEXTRA length 3 in little-endian (3, 0), the bytes "xyz", then the zero-terminated name
		// "name".
		gz.writeBytes(new byte[] { 3, 0, 'x', 'y', 'z', 'n', 'a', 'm', 'e', 0 });
		gz.write(plain, 10, plain.length - 10);
		byte[] data = gz.toByteArray();
		// Byte 3 is the gzip FLG byte. Setting it to 4 | 8 turns on FEXTRA and FNAME, so the
		// inserted bytes are read as those fields.
		data[3] = 4 | 8;

		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		c.setMode(PayloadCodec.MODE_GZIP);
		assertArrayEquals(TEXT, decode(c, l, data, 2));
		// After the push decode, the mode is set again and the same bytes are read through
		// wrapInput, so both paths must skip these header fields.
		c.setMode(PayloadCodec.MODE_GZIP);
		assertArrayEquals(TEXT, c.wrapInput(new ByteArrayInputStream(data)).readAllBytes());
	}

	@Test
	void noneModePassesBytesThrough() {
		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		// With no mode set, encoding and decoding both return the input unchanged.
		assertArrayEquals(TEXT, encode(c, l));
		assertArrayEquals(TEXT, decode(c, l, TEXT, 5000));
	}

	@Test
	void wrappedStreamsRoundTrip() throws Exception {
		// No listener is given, because wrapped streams deliver their data through the streams.
		// The same codec is reused across both modes.
		PayloadCodec c = new PayloadCodec(null, null);
		for (int mode : new int[] { PayloadCodec.MODE_GZIP, PayloadCodec.MODE_ZLIB }) {
			c.setMode(mode);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the wrapper writes the end of the compressed stream. Without the try block
			// the trailer would be missing and the read would fail.
			try (OutputStream w = c.wrapOutput(out)) {
				w.write(TEXT);
			}
			InputStream in = c.wrapInput(new ByteArrayInputStream(out.toByteArray()));
			assertArrayEquals(TEXT, in.readAllBytes(), "mode " + mode);
		}
	}

	@Test
	void resetReadiesTheCodecForAStreamOfAnotherMode() throws Exception {
		Listener l = new Listener();
		PayloadCodec c = new PayloadCodec(l, null);
		c.setMode(PayloadCodec.MODE_ZLIB);
		assertArrayEquals(TEXT, decode(c, l, zlib(TEXT), 4096));
		c.reset();
		// reset returns the mode to MODE_NONE, so the mode must be set again before the next
		// stream.
		assertEquals(PayloadCodec.MODE_NONE, c.getMode());
		c.setMode(PayloadCodec.MODE_GZIP);
		byte[] other = "second stream".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(other, decode(c, l, gzip(other), 7));
	}

	@Test
	void badChecksumsAndTruncationAreErrors() throws Exception {
		byte[] gz = gzip(TEXT);
		// The gzip trailer is CRC-32 then the input size, 4 bytes each, so length - 6 falls inside
		// the CRC.
		gz[gz.length - 6] ^= 1; // CRC-32 in the trailer
		PayloadCodec c = new PayloadCodec(new Listener(), null);
		c.setMode(PayloadCodec.MODE_GZIP);
		assertThrows(InternalException.class, () -> decode(c, new Listener(), gz, 1000));

		byte[] zz = zlib(TEXT);
		// The last 4 bytes of a zlib stream hold the Adler-32 checksum of the data.
		zz[zz.length - 1] ^= 1; // Adler-32
		PayloadCodec z = new PayloadCodec(new Listener(), null);
		z.setMode(PayloadCodec.MODE_ZLIB);
		assertThrows(InternalException.class, () -> decode(z, new Listener(), zz, 1000));

		PayloadCodec h = new PayloadCodec(new Listener(), null);
		h.setMode(PayloadCodec.MODE_GZIP);
		// zlib data does not start with the gzip magic bytes, so a gzip-mode codec rejects it at
		// the header.
		assertThrows(InternalException.class, () -> decode(h, new Listener(), zlib(TEXT), 1000));

		byte[] good = gzip(TEXT);
		byte[] truncated = Arrays.copyOf(good, good.length / 2);
		// c failed on the bad CRC above, so it is reset and given its mode again before it is
		// reused.
		c.reset();
		c.setMode(PayloadCodec.MODE_GZIP);
		InputStream in = c.wrapInput(new ByteArrayInputStream(truncated));
		assertThrows(EOFException.class, in::readAllBytes);
	}
}
