/*
 * Hashes a whole array in one call, using the digest that CryptoProvider creates for the given
 * name.
 */
package IxroLia;

/**
 * One-shot digests by name ("md5", "sha1", "sha-256", "sha256", ...).
 */
public class Hashing
{
	public static byte[] hash(String name, byte[] data) throws CryptoException
	{
		Digest digest = CryptoProvider.createDigest(name);
		digest.finish(data, 0, data.length);
		return CryptoProvider.digestValue(digest);
	}
}
