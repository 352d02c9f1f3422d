package IxroLia;

/**
 * This is the implementation of a SHA1 digest, as per {@link HashAlgorithm}.
 */

public class Sha1Digest extends HashAlgorithm {

  /**
   * Constructor.
   *
   * @throws CryptoException If no SHA1 digest could be made.
   */

  public Sha1Digest() throws CryptoException {
    // No key; null is passed on to HashAlgorithm.
    this(null);
  }

  /**
   * Constructor.
   *
   * @param key The key to use.
   *
   * @throws CryptoException If no SHA1 digest could be made.
   */

  public Sha1Digest(byte[] key) throws CryptoException {
    // "SHA1" is the algorithm name handed to HashAlgorithm.
    super("SHA1", key);
  }
}
