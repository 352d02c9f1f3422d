/*
 * Maps loose hash names to JDK names through jdkName, then checks signatures over hashes the
 * caller has already computed. EC keys use the JDK's NONE-with-ECDSA verifiers. RSA PKCS#1 v1.5
 * builds the DigestInfo here and lets NONEwithRSA pad it, while RSA-PSS is checked by hand in
 * verifyPss with mgf1. A failed check returns false; an unusable key or algorithm raises
 * CryptoException.
 */
package IxroLia;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Digests and signature checks over digests already computed, on the JDK. Digest names may be
 * written with or without a dash ("sha-256", "sha256", "sha1", "md5").
 */
public class CryptoProvider
{
	public static Digest createDigest(String name) throws CryptoException
	{
		// jdkName runs first, so an unknown name fails with CryptoException before any digest is
		// made.
		return new HashAlgorithm(jdkName(name), null);
	}

	/** The value of a finished digest. */
	public static byte[] digestValue(Digest digest)
	{
		return digest.getValue();
	}

	/**
	 * Checks a signature over a hash already computed.
	 *
	 * @param key An RsaPublicKey or an EcPublicKey.
	 * @param signature The signature value.
	 * @param hash The signed hash.
	 * @param hashName The hash algorithm (also PSS's hash).
	 * @param pss True for RSASSA-PSS, false for PKCS#1 v1.5 (ignored for EC keys).
	 * @param mgfHashName The hash of PSS's MGF1.
	 * @param saltLength PSS's salt length.
	 * @param strict True for the standard encoding: DigestInfo with NULL parameters, a DER ECDSA
	 *        signature, the given salt length; false for the lenient one: DigestInfo without
	 *        parameters, a raw r|s ECDSA signature, any salt length.
	 * @return Whether the signature is valid.
	 * @throws CryptoException When the key or an algorithm is unusable.
	 */
	public static boolean verify(Object key, byte[] signature, byte[] hash, String hashName, boolean pss, String mgfHashName, int saltLength, boolean strict) throws CryptoException
	{
		try
		{
			if (key instanceof EcPublicKey)
			{
				// NONE feeds the hash in unhashed, as the signed value itself.
				Signature verifier = Signature.getInstance(strict ? "NONEwithECDSA" : "NONEwithECDSAinP1363Format");
				verifier.initVerify(((EcPublicKey)key).toPublicKey());
				verifier.update(hash);
				return verifier.verify(signature);
			}
			RSAPublicKey rsaKey = ((RsaPublicKey)key).toPublicKey();
			if (pss)
				return verifyPss(rsaKey, signature, hash, jdkName(hashName), jdkName(mgfHashName), strict ? saltLength : -1);
			Signature verifier = Signature.getInstance("NONEwithRSA");
			verifier.initVerify(rsaKey);
			// NONEwithRSA pads the given bytes without hashing them, so the full DigestInfo must
			// be built here.
			verifier.update(digestInfo(hashName, hash, strict));
			return verifier.verify(signature);
		}
		catch (SignatureException e)
		{
			// A SignatureException from the JDK counts as an invalid signature, not an error.
			return false;
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e);
		}
	}

	private static String jdkName(String name) throws CryptoException
	{
		// Lower-casing and dropping dashes lets "SHA-256", "sha256" and "Sha-256" reach the same
		// case.
		switch (name.toLowerCase().replace("-", ""))
		{
		case "md5":
			return "MD5";
		case "sha1":
			return "SHA-1";
		case "sha224":
			return "SHA-224";
		case "sha256":
			return "SHA-256";
		case "sha384":
			return "SHA-384";
		case "sha512":
			return "SHA-512";
		default:
			throw new CryptoException("Unsupported hash algorithm: " + name);
		}
	}

	/** The DER DigestInfo of the hash (RFC 8017 section 9.2), with or without NULL parameters. */
	private static byte[] digestInfo(String hashName, byte[] hash, boolean withNull) throws CryptoException
	{
		String prefix;
		switch (jdkName(hashName))
		{
		case "MD5":
			prefix = "3020300c06082a864886f70d020505000410";
			break;
		case "SHA-1":
			prefix = "3021300906052b0e03021a05000414";
			break;
		case "SHA-224":
			prefix = "302d300d06096086480165030402040500041c";
			break;
		case "SHA-256":
			prefix = "3031300d060960864801650304020105000420";
			break;
		case "SHA-384":
			prefix = "3041300d060960864801650304020205000430";
			break;
		default:
			// jdkName allows only six names, so the default is reached only for SHA-512.
			prefix = "3051300d060960864801650304020305000440";
			break;
		}
		byte[] info = HexFormat.of().parseHex(prefix);
		if (!withNull)
		{
			// Every prefix uses single-octet lengths. Index 1 is the outer SEQUENCE length, 3 the
			// AlgorithmIdentifier length and 5 the OID length, so the two NULL octets start at 6
			// plus the OID length.
			int nullAt = 6 + info[5];
			byte[] shorter = new byte[info.length - 2];
			System.arraycopy(info, 0, shorter, 0, nullAt);
			System.arraycopy(info, nullAt + 2, shorter, nullAt, info.length - nullAt - 2);
			// Both enclosing SEQUENCE lengths shrink by the two removed NULL octets.
			shorter[1] -= 2;
			shorter[3] -= 2;
			info = shorter;
		}
		byte[] result = Arrays.copyOf(info, info.length + hash.length);
		System.arraycopy(hash, 0, result, info.length, hash.length);
		return result;
	}

	/**
	 * EMSA-PSS verification (RFC 8017 sections 8.1.2 and 9.1.2) of a hash already computed; the
	 * JDK's RSASSA-PSS signature hashes its input itself. A negative saltLength takes any length.
	 */
	private static boolean verifyPss(RSAPublicKey key, byte[] signature, byte[] mHash, String hashName, String mgfHashName, int saltLength) throws GeneralSecurityException
	{
		BigInteger n = key.getModulus();
		// A 2048-bit modulus gives emBits 2047 and emLen 256. With SHA-256 that means hLen 32,
		// dbLen 223 and topMask 0x7F.
		int emBits = n.bitLength() - 1;
		int emLen = (emBits + 7) / 8;
		BigInteger s = new BigInteger(1, signature);
		// The signature must be exactly the modulus's byte length, and smaller than the modulus as
		// a number.
		if (signature.length != (n.bitLength() + 7) / 8 || s.compareTo(n) >= 0)
			return false;
		BigInteger m = s.modPow(key.getPublicExponent(), n);
		if (m.bitLength() > emBits)
			return false;
		byte[] em = new byte[emLen];
		// toByteArray may add a leading sign octet or come out shorter than emLen, so the value is
		// copied right-aligned into em.
		byte[] mBytes = m.toByteArray();
		int copy = Math.min(mBytes.length, emLen);
		System.arraycopy(mBytes, mBytes.length - copy, em, emLen - copy, copy);
		MessageDigest digest = MessageDigest.getInstance(hashName);
		int hLen = digest.getDigestLength();
		// The last octet must be 0xBC, and em must hold at least the hash plus two more octets.
		if (mHash.length != hLen || emLen < hLen + 2 || em[emLen - 1] != (byte)0xbc)
			return false;
		int dbLen = emLen - hLen - 1;
		byte[] h = Arrays.copyOfRange(em, dbLen, dbLen + hLen);
		int topMask = 0xff >>> (8 * emLen - emBits);
		// The bits above emBits in the first octet must be zero.
		if ((em[0] & ~topMask) != 0)
			return false;
		byte[] db = mgf1(MessageDigest.getInstance(mgfHashName), h, dbLen);
		for (int i = 0; i < dbLen; i++)
			db[i] ^= em[i];
		db[0] &= topMask;
		int one = 0;
		while (one < dbLen && db[one] == 0)
			one++;
		// DB must be zero octets, then one 0x01, then the salt. The salt length is compared only
		// when saltLength is non-negative.
		if (one == dbLen || db[one] != 1 || (saltLength >= 0 && dbLen - one - 1 != saltLength))
			return false;
		// H' is the hash of eight zero octets, the given hash and the salt, compared with H
		// through MessageDigest.isEqual.
		digest.update(new byte[8]);
		digest.update(mHash);
		digest.update(db, one + 1, dbLen - one - 1);
		return MessageDigest.isEqual(h, digest.digest());
	}

	private static byte[] mgf1(MessageDigest digest, byte[] seed, int length)
	{
		byte[] mask = new byte[length];
		int done = 0;
		// Appends hash(seed, 4-byte big-endian counter) blocks until length is filled and
		// truncates the last one. For example, 223 octets with SHA-256 take seven blocks, the last
		// cut to 31 octets.
		for (int counter = 0; done < length; counter++)
		{
			digest.update(seed);
			digest.update(new byte[] { (byte)(counter >>> 24), (byte)(counter >>> 16), (byte)(counter >>> 8), (byte)counter });
			byte[] block = digest.digest();
			int n = Math.min(block.length, length - done);
			System.arraycopy(block, 0, mask, done, n);
			done += n;
		}
		return mask;
	}
}
