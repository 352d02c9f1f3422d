/*
 * Checks Sha1Digest against known SHA-1 and HMAC-SHA1 digests, feeding input in two parts: update
 * for the first and finish for the last, then getValue for the digest bytes.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class Sha1DigestTest {

	/**
	 * Returns the digest as lowercase hex so it can be compared with command-line tool output.
	 */
	private static String hash(Digest d, String first, String last) {
		byte[] a = first.getBytes(StandardCharsets.US_ASCII);
		byte[] b = last.getBytes(StandardCharsets.US_ASCII);
		d.update(a, 0, a.length, a, 0);
		d.finish(b, 0, b.length);
		return HexFormat.of().formatHex(d.getValue());
	}

	@Test
	void hashesInputFedInPieces() throws Exception {
		// printf abc | sha1sum
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash(new Sha1Digest(), "a", "bc"));
	}

	@Test
	void keyedFormIsHmacSha1() throws Exception {
		// printf abc | openssl dgst -sha1 -hmac key
		assertEquals("4fd0b215276ef12f2b3e4c8ecac2811498b656fc",
				hash(new Sha1Digest("key".getBytes(StandardCharsets.US_ASCII)), "ab", "c"));
	}
}
