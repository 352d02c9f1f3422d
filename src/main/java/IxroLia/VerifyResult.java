/*
 * A plain holder of verification findings; text fields start empty and the hash as an empty array,
 * while signer stays null until it is set.
 */
package IxroLia;

/**
 * What a signature verification found.
 */
public class VerifyResult
{
	/** The content digest's name: "md5", "sha1", "sha-256", "sha-384", "sha-512" or "sha-224". */
	public String hashName = "";
	public byte[] contentHash = new byte[0];
	public Cert signer;
	/** The signer's S/MIME capabilities, comma-separated. */
	public String capabilities = "";
	public String encryptionAlgorithm = "";
	public String signingTime = "";
}
