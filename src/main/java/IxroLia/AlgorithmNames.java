/*
 * Maps algorithm OIDs to names through fixed tables. digestName covers both plain digest OIDs and
 * the RSA and ECDSA signature OIDs that imply a hash. hashName derives its result from digestName,
 * and encryptionName classifies the signature scheme by OID prefix.
 */
package IxroLia;

/**
 * Names of the digest and signature algorithms of a SignerInfo, by OID. Signature OIDs that
 * name a hash (e.g. sha256WithRSAEncryption) give that hash's name too.
 */
public class AlgorithmNames
{
	/**
	 * The digest name as Hashing takes it: "md5", "sha1", "sha-256", "sha-384", "sha-512" or
	 * "sha-224"; the OID itself when it names no known hash.
	 */
	public static String digestName(String oid)
	{
		// Each group lists a digest OID together with the signature OIDs built on the same hash;
		// for example, "1.2.840.10045.4.3.2" gives "sha-256".
		switch (oid)
		{
		case "1.2.840.113549.2.5":
		case "1.2.840.113549.1.1.4":
			return "md5";
		case "1.3.14.3.2.26":
		case "1.2.840.113549.1.1.5":
		case "1.2.840.10045.4.1":
			return "sha1";
		case "2.16.840.1.101.3.4.2.1":
		case "1.2.840.113549.1.1.11":
		case "1.2.840.10045.4.3.2":
			return "sha-256";
		case "2.16.840.1.101.3.4.2.2":
		case "1.2.840.113549.1.1.12":
		case "1.2.840.10045.4.3.3":
			return "sha-384";
		case "2.16.840.1.101.3.4.2.3":
		case "1.2.840.113549.1.1.13":
		case "1.2.840.10045.4.3.4":
			return "sha-512";
		case "2.16.840.1.101.3.4.2.4":
		case "1.2.840.113549.1.1.14":
		case "1.2.840.10045.4.3.1":
			return "sha-224";
		default:
			return oid;
		}
	}

	/** The digest name without a dash: "md5", "sha1", "sha256", "sha384", "sha512" or "sha224". */
	public static String hashName(String oid)
	{
		// For example, "2.16.840.1.101.3.4.2.1" gives "sha-256" and then "sha256". An unknown OID
		// comes back unchanged.
		return digestName(oid).replace("sha-", "sha");
	}

	/** "RSA", "RSASSA-PSS" or "ECDSA" for a signature algorithm's OID; the OID when unknown. */
	public static String encryptionName(String oid)
	{
		// This check comes before the RSA prefix test because the PSS OID also starts with that
		// prefix and would otherwise become "RSA".
		if (oid.equals("1.2.840.113549.1.1.10"))
			return "RSASSA-PSS";
		if (oid.startsWith("1.2.840.113549.1.1."))
			return "RSA";
		if (oid.startsWith("1.2.840.10045."))
			return "ECDSA";
		return oid;
	}
}
