/*
 * Static helpers that turn decoded certificate names and algorithm OIDs into text, compare issuers
 * and serials, and check a chain. formatName builds the issuer strings that Cert exposes.
 * normalizeDn makes such strings comparable by trimming each part and upper-casing attribute
 * names. validateChain parses certificates with the platform's X.509 factory and walks from the
 * leaf toward a self-signed root, checking each signature with the next certificate's key.
 */
package IxroLia;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;

/**
 * Names of certificates and algorithms, and certificate chain checks.
 */
public class CertUtil
{
	/**
	 * The name as text: each attribute as NAME=value (short names for the known types), in the
	 * encoded order, joined with ", "; values holding a comma are quoted.
	 */
	public static String formatName(RdnSequence name)
	{
		String text = "";
		for (Rdn rdn : name.rdns)
		{
			for (TypeAndValue attribute : rdn.attributes)
			{
				String type = attribute.type.oid;
				String value;
				// Tag 30 is BMPString, read as UTF-16BE, and tag 12 is UTF8String; every other
				// string type goes through the ANSI decoder.
				if (attribute.value.tag == 30)
					value = Conv.decodeString(attribute.value.value, "UTF-16BE");
				else
				if (attribute.value.tag == 12)
					value = Conv.decodeUtf8(attribute.value.value);
				else
					value = Conv.decodeAnsi(attribute.value.value);
				// Quoting keeps a comma inside a value from being taken as a separator by
				// normalizeDn.
				if (value.indexOf(",") >= 0)
					value = "\"" + value + "\"";
				// Types with no short name keep their dotted OID as the type text.
				if (attributeName(type) != null)
					type = attributeName(type);
				text = text + (text.length() <= 0 ? "" : ", ") + type + "=" + value;
			}
		}
		return text;
	}

	/**
	 * The name with each NAME=value part trimmed, NAME in upper case, parts joined with ", ".
	 * Commas inside quotes do not split.
	 */
	public static String normalizeDn(String dn)
	{
		StringBuilder text = new StringBuilder();
		int start = 0;
		boolean quoted = false;
		// The loop runs one step past the end so the last part is flushed like the others. For 'cn
		// = Test , o="A, B"' the parts are 'cn = Test' and 'o="A, B"', which gives 'CN=Test, O="A,
		// B"'.
		for (int i = 0; i <= dn.length(); i++)
		{
			// The quote toggles before the comma test, so every comma between an opening and a
			// closing quote stays inside the part.
			if (i < dn.length() && dn.charAt(i) == '"')
				quoted = !quoted;
			if (i < dn.length() && (quoted || dn.charAt(i) != ','))
				continue;
			String part = dn.substring(start, i).trim();
			int equals = part.indexOf('=');
			// Only the name is upper-cased and the value keeps its case; a part without '=', or
			// one starting with it, passes through trimmed.
			if (equals > 0)
				part = part.substring(0, equals).trim().toUpperCase() + "=" + part.substring(equals + 1).trim();
			// Empty parts, such as those from a doubled comma, are dropped.
			if (part.length() > 0)
				text.append(text.length() > 0 ? ", " : "").append(part);
			start = i + 1;
		}
		return text.toString();
	}

	/** The short name of a name attribute type ("CN", "O", ...), or null when unknown. */
	public static String attributeName(String oid)
	{
		switch (oid)
		{
		case "2.5.4.3":
			return "CN";
		case "2.5.4.4":
			return "SN";
		case "2.5.4.5":
			return "SERIALNUMBER";
		case "2.5.4.6":
			return "C";
		case "2.5.4.7":
			return "L";
		case "2.5.4.8":
			return "S";
		case "2.5.4.9":
			return "STREET";
		case "2.5.4.10":
			return "O";
		case "2.5.4.11":
			return "OU";
		case "2.5.4.12":
			return "T";
		case "2.5.4.42":
			return "G";
		case "1.2.840.113549.1.9.1":
			return "E";
		case "0.9.2342.19200300.100.1.25":
			return "DC";
		default:
			return null;
		}
	}

	/** The name of a signature algorithm; "ECDSA" or "ECDSA with SHAn" for EC OIDs; else the OID. */
	public static String signatureAlgorithmName(String oid)
	{
		switch (oid)
		{
		case "1.2.840.113549.1.1.1":
			return "RSA";
		case "1.2.840.113549.1.1.4":
			return "MD5 with RSA";
		case "1.2.840.113549.1.1.5":
			return "SHA1 with RSA";
		case "1.2.840.113549.1.1.10":
			return "RSASSA-PSS";
		case "1.2.840.113549.1.1.11":
			return "SHA256 with RSA";
		case "1.2.840.113549.1.1.12":
			return "SHA384 with RSA";
		case "1.2.840.113549.1.1.13":
			return "SHA512 with RSA";
		case "1.2.840.113549.1.1.14":
			return "SHA224 with RSA";
		case "1.2.840.10045.2.1":
			return "ECDSA";
		case "1.2.840.10045.4.1":
			return "ECDSA with SHA1";
		case "1.2.840.10045.4.3.1":
			return "ECDSA with SHA224";
		case "1.2.840.10045.4.3.2":
			return "ECDSA with SHA256";
		case "1.2.840.10045.4.3.3":
			return "ECDSA with SHA384";
		case "1.2.840.10045.4.3.4":
			return "ECDSA with SHA512";
		default:
			return oid;
		}
	}

	/** The name of a key, cipher or digest algorithm (as in S/MIME capabilities); else the OID. */
	public static String algorithmName(String oid)
	{
		switch (oid)
		{
		case "1.2.840.113549.1.1.1":
			return "RSA";
		case "1.2.840.10045.2.1":
			return "EC";
		case "2.16.840.1.101.3.4.1.2":
			return "AES-128-CBC";
		case "2.16.840.1.101.3.4.1.22":
			return "AES-192-CBC";
		case "2.16.840.1.101.3.4.1.42":
			return "AES-256-CBC";
		case "1.2.840.113549.3.7":
			return "3DES";
		case "1.3.14.3.2.7":
			return "DES";
		case "1.2.840.113549.3.2":
			return "RC2";
		default:
			// Falls back to a digest name, then to a signature name, which returns the OID itself
			// when neither knows it.
			String digest = AlgorithmNames.digestName(oid);
			return digest.equals(oid) ? signatureAlgorithmName(oid) : digest;
		}
	}

	/** Whether two hex serial numbers are the same number (case and leading zeros ignored). */
	public static boolean serialsEqual(String first, String second)
	{
		// An empty serial equals only another empty serial, which avoids BigInteger's
		// NumberFormatException on empty text.
		if (first.isEmpty() || second.isEmpty())
			return first.isEmpty() && second.isEmpty();
		// Comparing as numbers makes "00A1" equal to "a1".
		return new BigInteger(first, 16).equals(new BigInteger(second, 16));
	}

	/**
	 * Checks the certificate's chain: each certificate is within its validity period and signed
	 * by the next one, found by subject among the given ones (Base64 DER), up to a self-signed
	 * one. A chain that ends at a certificate whose issuer is not given is reported as a warning.
	 *
	 * @return 0 when the chain holds, else 280 with the reason in errorOut[0].
	 */
	public static int validateChain(Cert cert, Vector chain, String trustStore, String storePassword, int flags, Object trustAnchors, Object date, String[] warningsOut, String[] errorOut)
	{
		X509Certificate current;
		Vector<X509Certificate> others = new Vector<>();
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// The leaf and every chain entry are parsed before any check, so one unreadable entry
			// fails the whole call. The MIME decoder tolerates line breaks in the Base64 text.
			current = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
			for (Object text : chain)
				others.add((X509Certificate)factory.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String)text))));
		}
		catch (Exception e)
		{
			errorOut[0] = "Unable to read certificate: " + PlatformUtils.describe(e);
			return 280;
		}
		// With n given certificates, a walk without repeats checks at most n+1 of them, so running
		// past that means an issuer came round again.
		for (int links = 0; links <= others.size(); links++)
		{
			String subject = current.getSubjectX500Principal().getName();
			try
			{
				// Validity is checked against the current time before any signature.
				current.checkValidity();
				// A self-signed certificate ends the walk once its signature verifies with its own
				// public key.
				if (current.getIssuerX500Principal().equals(current.getSubjectX500Principal()))
				{
					current.verify(current.getPublicKey());
					return 0;
				}
				X509Certificate issuer = null;
				// When several entries share the wanted subject, the last one listed is used.
				for (X509Certificate other : others)
					if (other.getSubjectX500Principal().equals(current.getIssuerX500Principal()))
						issuer = other;
				// A missing issuer is only a warning: the call still returns 0, with the message
				// in warningsOut[0].
				if (issuer == null)
				{
					warningsOut[0] = "The issuer of " + subject + " was not found: " + current.getIssuerX500Principal().getName();
					return 0;
				}
				current.verify(issuer.getPublicKey());
				current = issuer;
			}
			catch (Exception e)
			{
				// Expiry, a bad signature or a key mismatch all end here, named by the subject of
				// the certificate being checked.
				errorOut[0] = "Certificate chain validation failed at " + subject + ": " + PlatformUtils.describe(e);
				return 280;
			}
		}
		errorOut[0] = "Certificate chain validation failed: the chain loops.";
		return 280;
	}
}
