/*
 * Checks SmimeVerifier, which reads signed S/MIME data in pieces, passes the signed content to a
 * ContentSink and reports signers and warnings to a VerifyListener. Input goes through
 * processInput in pieces, then finishVerification ends the run; failures surface as
 * VerifyException with a numeric code. Streamed messages, detached signatures, several signature
 * kinds, chain checking, validate-only mode and signer lookup in a KeyStore are each covered.
 * content, lastSeen and events hold what the sink and listener received, so each test reads them
 * after feeding.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * SmimeVerifier on messages made with openssl (src/test/resources/smime/make-test-data.sh).
 */
class SmimeVerifierTest
{
	/**
	 * Issuer of the test signer, as the listener reports it; the comma in the quoted O value stays
	 * inside the quotes.
	 */
	private static final String ISSUER = "CN=Test Signer, O=\"Example, Inc.\", C=US";

	/**
	 * Every byte the verifier hands to the sink, in order.
	 */
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();
	private final List<String> events = new ArrayList<>();
	/**
	 * Set once any sink call carries last=true, and never cleared.
	 */
	private boolean lastSeen;

	private final ContentSink sink = (data, offset, length, last) -> {
		content.write(data, offset, length);
		lastSeen |= last;
	};

	private final VerifyListener listener = new VerifyListener()
	{
		// Records "issuer|serial|keyId|length"; the key id is empty when the signer is named by
		// issuer and serial.
		public void signerMatched(String issuer, String serialHex, String keyIdHex, byte[] certDer)
		{
			events.add(issuer + "|" + serialHex + "|" + keyIdHex + "|" + certDer.length);
		}

		// Records a warning as its code, a space and its message.
		public void warning(int code, String message)
		{
			events.add(code + " " + message);
		}
	};

	static byte[] read(String name) throws IOException
	{
		try (InputStream in = SmimeVerifierTest.class.getResourceAsStream("/smime/" + name))
		{
			return in.readAllBytes();
		}
	}

	static Cert cert(String name) throws IOException
	{
		String pem = new String(read(name), StandardCharsets.US_ASCII);
		// The regex drops the PEM BEGIN/END lines; the MIME decoder skips the line breaks in the
		// Base64.
		return new Cert(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
	}

	static Vector<Cert> certs(Cert... certs)
	{
		return new Vector<>(List.of(certs));
	}

	/** Feeds the body of a MIME message (after its headers) in pieces of the given size. */
	SmimeVerifier verifyMessage(byte[] message, int piece, Vector<Cert> certs)
	{
		String text = new String(message, StandardCharsets.ISO_8859_1);
		// The body starts after the first blank line; +4 skips the CRLF CRLF, and the headers
		// given to the verifier keep it.
		int body = text.indexOf("\r\n\r\n") + 4;
		SmimeVerifier verifier = new SmimeVerifier(listener, sink, certs, text.substring(0, body));
		return feed(verifier, message, body, piece);
	}

	static SmimeVerifier feed(SmimeVerifier verifier, byte[] data, int from, int piece)
	{
		for (int i = from; i < data.length; i += piece)
			verifier.processInput(data, i, Math.min(piece, data.length - i));
		// finishVerification comes after all input; it is called even when the input was fed in
		// one piece.
		verifier.finishVerification();
		return verifier;
	}

	@Test
	void verifiesMultipartSignedFedInPieces() throws IOException
	{
		// A piece size of 1 feeds the body one byte at a time.
		SmimeVerifier verifier = verifyMessage(read("signed.eml"), 1, new Vector<>());
		assertArrayEquals(read("msg.txt"), content.toByteArray());
		assertTrue(lastSeen);
		assertEquals("sha-256", verifier.getHashName());
		assertEquals("RSA", verifier.getEncryptionAlgorithm());
		assertArrayEquals(cert("rsa.crt").getEncoded(), verifier.getSigner().getEncoded());
		assertTrue(verifier.getSigningTime().matches("20\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"), verifier.getSigningTime());
		assertTrue(verifier.getCapabilities().startsWith("AES-256-CBC,AES-192-CBC,AES-128-CBC"), verifier.getCapabilities());
		String serial = cert("rsa.crt").getSerialNumber();
		// Exactly one event is seen: the signer match, with an empty key id and no warnings.
		assertEquals(List.of(ISSUER + "|" + serial + "||" + cert("rsa.crt").getEncoded().length), events);
	}

	@Test
	void canonicalisesBareLineFeedsOfTheSignedPartOnRequest() throws IOException
	{
		// Turns the signed part's CRLF line ends into bare LF, which changes the bytes the
		// signature covers.
		String text = new String(read("signed.eml"), StandardCharsets.ISO_8859_1).replace("text/plain\r\n\r\nHello", "text/plain\n\nHello");
		byte[] message = text.getBytes(StandardCharsets.ISO_8859_1);
		int body = text.indexOf("\r\n\r\n") + 4;
		SmimeVerifier verifier = new SmimeVerifier(null, sink, new Vector<>(), text.substring(0, body));
		// Without canonicalising, the changed bytes fail with code 196, the same code as tampered
		// content.
		assertEquals(196, assertThrows(VerifyException.class, () -> feed(verifier, message, body, 13)).getCode());
		SmimeVerifier canonical = new SmimeVerifier(null, sink, new Vector<>(), text.substring(0, body));
		// With this set, the bare LFs are treated as CRLF and the original text verifies again.
		canonical.setBase64Encoded(true);
		content.reset();
		feed(canonical, message, body, 13);
		assertArrayEquals(read("msg.txt"), content.toByteArray());
	}

	@Test
	void verifiesOpaqueSignedDataInEachEncoding() throws IOException
	{
		verifyMessage(read("opaque.eml"), 64, new Vector<>());
		assertArrayEquals(read("msg.txt"), content.toByteArray());

		for (String name : new String[] { "attached.pem", "stream.p7m" })
		{
			content.reset();
			// These files are raw signed data with no MIME headers, so the header text is empty
			// and feeding starts at 0.
			SmimeVerifier verifier = feed(new SmimeVerifier(null, sink, new Vector<>(), ""), read(name), 0, 50);
			assertArrayEquals(read("msg.txt"), content.toByteArray(), name);
			assertEquals(cert("rsa.crt").getSerialNumber(), verifier.getSigner().getSerialNumber());
		}
	}

	@Test
	void verifiesDetachedSignatureAgainstContentStream() throws IOException
	{
		// certs is null here; the header names a signature part whose content arrives separately.
		SmimeVerifier verifier = new SmimeVerifier(null, sink, null, "Content-Type: application/pkcs7-signature");
		verifier.setDetachedContent(new ByteArrayInputStream(read("msg.txt")));
		feed(verifier, read("detached.p7s"), 0, 100);
		assertArrayEquals(read("msg.txt"), content.toByteArray());
		assertEquals("sha-256", verifier.getHashName());
	}

	@Test
	void verifiesDetachedByteArrays() throws IOException
	{
		SmimeVerifier verifier = new SmimeVerifier(null, sink, new Vector<>(), "");
		// verifyDetached takes content and signature as whole arrays and returns the results at
		// once.
		VerifyResult result = verifier.verifyDetached(read("msg.txt"), read("detached.p7s"));
		assertEquals("sha-256", result.hashName);
		assertArrayEquals(cert("rsa.crt").getEncoded(), result.signer.getEncoded());
		assertTrue(result.signingTime.length() > 0);
	}

	@Test
	void verifiesEachSignatureKind() throws IOException
	{
		SmimeVerifier verifier = new SmimeVerifier(null, sink, new Vector<>(), "");
		// Requiring PSS admits the RSASSA-PSS signature.
		verifier.setRequirePss(true);
		VerifyResult pss = verifier.verifyDetached(read("msg.txt"), read("pss.p7s"));
		assertEquals("RSASSA-PSS", pss.encryptionAlgorithm);

		verifier = new SmimeVerifier(null, sink, new Vector<>(), "");
		VerifyResult noAttributes = verifier.verifyDetached(read("msg.txt"), read("noattr.p7s"));
		// A signature without signed attributes has no signing time, so it is "".
		assertEquals("sha1", noAttributes.hashName);
		assertEquals("", noAttributes.signingTime);

		// ECDSA with SHA-384, the signer named by its subject key id
		VerifyResult ec = verifier.verifyDetached(read("msg.txt"), read("ec.p7s"));
		assertEquals("sha-384", ec.hashName);
		assertEquals("ECDSA", ec.encryptionAlgorithm);
		assertArrayEquals(cert("ec.crt").getEncoded(), ec.signer.getEncoded());

		// an EC key certified by the RSA signer, whose certificate follows in the message
		verifier.setCheckChain(true);
		VerifyResult leaf = verifier.verifyDetached(read("msg.txt"), read("leaf.p7s"));
		assertEquals("07", leaf.signer.getSerialNumber());
		assertEquals(1, verifier.getExtraCerts().size());
		assertArrayEquals(cert("rsa.crt").getEncoded(), ((Cert)verifier.getExtraCerts().get(0)).getEncoded());
	}

	@Test
	void validateOnlyReportsSignersWithoutChecking() throws IOException
	{
		byte[] message = read("signed.eml");
		// Changes one byte of the signed text so the signature no longer matches.
		message[new String(message, StandardCharsets.ISO_8859_1).indexOf("Hello")] = 'J';
		String text = new String(message, StandardCharsets.ISO_8859_1);
		int body = text.indexOf("\r\n\r\n") + 4;
		SmimeVerifier verifier = new SmimeVerifier(listener, sink, new Vector<>(), text.substring(0, body));
		verifier.setValidateOnly(true);
		// In validate-only mode the tampered message still reports its signer and throws nothing,
		// and no hash name is set.
		feed(verifier, message, body, message.length);
		assertEquals(List.of(ISSUER + "|" + cert("rsa.crt").getSerialNumber() + "||" + cert("rsa.crt").getEncoded().length), events);
		assertEquals("", verifier.getHashName());
	}

	@Test
	void failuresEndInVerifyExceptionWithTheirCode() throws IOException
	{
		byte[] tampered = read("signed.eml");
		tampered[new String(tampered, StandardCharsets.ISO_8859_1).indexOf("Hello")] = 'J';
		assertEquals(196, assertThrows(VerifyException.class, () -> verifyMessage(tampered, 100, new Vector<>())).getCode());

		byte[] badSignature = read("detached.p7s");
		// Flipping one bit near the end of the signature fails verification with 196.
		badSignature[badSignature.length - 5] ^= 1;
		assertEquals(196, assertThrows(VerifyException.class, () -> new SmimeVerifier(null, sink, new Vector<>(), "").verifyDetached(read("msg.txt"), badSignature)).getCode());

		Vector<Cert> wrong = certs(cert("ec.crt"));
		// Giving only the EC certificate, which is not the signer's, fails with 201.
		assertEquals(201, assertThrows(VerifyException.class, () -> verifyMessage(read("signed.eml"), 100, wrong)).getCode());

		byte[] noCerts = read("nocerts.p7m");
		// The message carries no certificates; with none given the code is 198, and giving the RSA
		// certificate lets it verify.
		assertEquals(198, assertThrows(VerifyException.class, () -> feed(new SmimeVerifier(null, sink, new Vector<>(), ""), noCerts, 0, noCerts.length)).getCode());
		SmimeVerifier given = feed(new SmimeVerifier(null, sink, certs(cert("rsa.crt")), ""), noCerts, 0, noCerts.length);
		assertEquals(cert("rsa.crt").getSerialNumber(), given.getSigner().getSerialNumber());

		SmimeVerifier pkcs1 = new SmimeVerifier(null, sink, new Vector<>(), "");
		pkcs1.setRequirePss(true);
		// A PKCS#1 v1.5 signature fails with 192 when PSS is required.
		assertEquals(192, assertThrows(VerifyException.class, () -> pkcs1.verifyDetached(read("msg.txt"), read("detached.p7s"))).getCode());

		byte[] cut = Arrays.copyOf(read("stream.p7m"), 1000);
		// Cutting the stream at 1000 bytes ends input early, giving 447.
		assertEquals(447, assertThrows(VerifyException.class, () -> feed(new SmimeVerifier(null, sink, new Vector<>(), ""), cut, 0, 100)).getCode());
	}

	@Test
	void findsTheSignerInTheGivenKeyStore() throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with nulls makes an empty in-memory store.
		store.load(null, null);
		store.setCertificateEntry("ec", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(read("ec.crt"))));
		byte[] noCerts = read("nocerts.p7m");
		// A store holding only the EC certificate lacks the signer, giving 201 and a message
		// naming the store.
		VerifyException notInStore = assertThrows(VerifyException.class, () -> feed(new SmimeVerifier(null, sink, certs(new Cert(store)), ""), noCerts, 0, noCerts.length));
		assertEquals(201, notInStore.getCode());
		assertTrue(notInStore.getMessage().contains("not found in the specified store"), notInStore.getMessage());

		content.reset();
		store.setCertificateEntry("signer", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(read("rsa.crt"))));
		SmimeVerifier verifier = feed(new SmimeVerifier(null, sink, certs(new Cert(store)), ""), noCerts, 0, noCerts.length);
		assertArrayEquals(cert("rsa.crt").getEncoded(), verifier.getSigner().getEncoded());
		assertArrayEquals(read("msg.txt"), content.toByteArray());
	}
}
