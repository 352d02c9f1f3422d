package IxroLia;

/**
 * A hash fed in pieces: update() takes input, finish() takes the last input and completes the
 * hash, getValue() returns it.
 */

public interface Digest {

  /**
   * Adds input to the hash. A hash writes no output while updating, so out and outOff are
   * accepted for the callers' form and not used.
   */

  void update(byte[] in, int inOff, int len, byte[] out, int outOff);

  /**
   * Adds the last input and completes the hash; getValue() then returns it.
   */

  void finish(byte[] in, int off, int len);

  /**
   * @return The completed hash, or null before finish().
   */

  byte[] getValue();
}
