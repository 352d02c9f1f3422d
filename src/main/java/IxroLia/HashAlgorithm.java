/*
 * Computes a hash through the JDK: a MessageDigest when no key is given, or the matching HMAC when
 * there is one. Exactly one of digest and mac is set by the constructor, and update and finish
 * send data to whichever is set. finish stores the result, which getValue hands out as a copy.
 */
package IxroLia;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A hash on the JDK: a plain MessageDigest of the named algorithm, or, when a key is given, the
 * keyed form (HMAC) of it.
 */

public class HashAlgorithm implements Digest {

  private MessageDigest digest;
  private Mac mac;
  private byte[] value;

  /**
   * Constructor.
   *
   * @param algName The JDK name of the hash, e.g. "SHA1" or "SHA-256".
   * @param key The HMAC key, or null for a plain hash.
   *
   * @throws CryptoException If the hash is not available.
   */

  public HashAlgorithm(String algName, byte[] key) throws CryptoException {
    try {
      if (key == null) {
        digest = MessageDigest.getInstance(algName);
      } else {
        // The HMAC name is built from the digest name, for example "SHA-256" becomes "HmacSHA256"
        // and "SHA1" becomes "HmacSHA1".
        String macName = "Hmac" + algName.replace("-", "");
        mac = Mac.getInstance(macName);
        mac.init(new SecretKeySpec(key, macName));
      }
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      // Both a missing algorithm and a key rejected by SecretKeySpec come out as a
      // CryptoException.
      throw new CryptoException(e);
    }
  }

  @Override
  public void update(byte[] in, int inOff, int len, byte[] out, int outOff) {
    if (digest != null) {
      digest.update(in, inOff, len);
    } else {
      mac.update(in, inOff, len);
    }
  }

  @Override
  public void finish(byte[] in, int off, int len) {
    update(in, off, len, null, 0);
    // digest() and doFinal() return the result and reset the engine, so the object can begin a new
    // hash after this call.
    value = digest != null ? digest.digest() : mac.doFinal();
  }

  @Override
  public byte[] getValue() {
    // Before finish this is null. Afterwards each caller gets its own copy, so changing one copy
    // leaves the stored value intact.
    return value == null ? null : value.clone();
  }
}
