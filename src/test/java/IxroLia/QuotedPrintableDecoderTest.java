/*
 * Checks QuotedPrintableDecoder, which turns quoted-printable bytes into raw bytes one piece at a
 * time while holding an escape or soft break split across pieces until the next call. Each decode
 * call returns only the bytes it could finish.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class QuotedPrintableDecoderTest {

	/**
	 * ISO-8859-1 maps every char to one byte of the same value, so test text becomes the exact
	 * bytes fed to the decoder.
	 */
	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Feeds text in pieces of the given size and joins what each call returns. */
	private static byte[] decodeInPieces(String text, int piece) {
		QuotedPrintableDecoder q = new QuotedPrintableDecoder();
		byte[] in = bytes(text);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The last piece is shorter when the length is not a multiple of the piece size.
		for (int i = 0; i < in.length; i += piece)
			out.writeBytes(q.decode(in, i, Math.min(piece, in.length - i)));
		return out.toByteArray();
	}

	@Test
	void decodesTextFromAnOutsideEncoderInAnyPieces() {
		// Made by Python: email.quoprimime.body_encode(s.encode('utf-8').decode('latin-1'), eol='\r\n')
		String encoded = "Gr=C3=BC=C3=9Fe aus K=C3=B6ln =3D 100% na=C3=AFve, with a line long enough =\r\n"
				+ "to need a soft break here.\r\n";
		byte[] expected = "Grüße aus Köln = 100% naïve, with a line long enough to need a soft break here.\r\n"
				.getBytes(StandardCharsets.UTF_8);
		// Pieces of 1 to 4 bytes split "=C3" escapes and the "=\r\n" soft break at every possible
		// point.
		for (int piece = 1; piece <= 4; piece++)
			assertArrayEquals(expected, decodeInPieces(encoded, piece), "piece size " + piece);
	}

	@Test
	void keepsASplitEscapeUntilTheNextPiece() {
		QuotedPrintableDecoder q = new QuotedPrintableDecoder();
		// "=c3=a9" is é in UTF-8, lowercase hex included; "x=\r\ny" joins to "xy"; the trailing
		// "=3" is an unfinished escape.
		byte[] a = bytes("Caf=c3=a9 x=\r\ny=3");
		byte[] b = bytes("D!");
		assertEquals("Café xy", new String(q.decode(a, 0, a.length), StandardCharsets.UTF_8));
		// The held "=3" plus "D" completes "=3D", so the second call starts with "=".
		assertEquals("=!", new String(q.decode(b, 0, b.length), StandardCharsets.UTF_8));
		// "==" CRLF inside an escape, split across pieces
		assertArrayEquals(bytes("x=y"), decodeInPieces("x==\r\n3Dy", 3));
	}

	@Test
	void rejectsABadEscape() {
		QuotedPrintableDecoder q = new QuotedPrintableDecoder();
		// G is not a hex digit.
		byte[] badHex = bytes("a=G1b");
		StreamException e = assertThrows(StreamException.class, () -> q.decode(badHex, 0, badHex.length));
		assertEquals("Protocol error.", e.getMessage());
		// After a soft-break "=" the decoder expects CR LF, so "x" is rejected.
		byte[] badBreak = bytes("a==x3D");
		assertThrows(StreamException.class, () -> new QuotedPrintableDecoder().decode(badBreak, 0, badBreak.length));
		// a soft break must be "=" CRLF; "=" LF is a bad escape
		byte[] bareLf = bytes("a=\nb");
		assertThrows(StreamException.class, () -> new QuotedPrintableDecoder().decode(bareLf, 0, bareLf.length));
	}
}
