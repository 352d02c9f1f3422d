/*
 * Builds DER encodings from the inside out. Callers write an element's content bytes, then call
 * writeHeader to put the tag and length in front, and take the result with toByteArray. A nested
 * element is built in its own buffer and its bytes are written into the outer one.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes. writeHeader wraps everything written so far in a tag and a DER length.
 */
public class EncodeBuffer {

  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public EncodeBuffer() {
  }

  /**
   * Append bytes.
   *
   * @param bytes The bytes.
   */
  public void write(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  /**
   * Put the tag and the DER length of the content written so far in front of it. Lengths below
   * 128 take one byte; longer ones take 0x81, 0x82, ... followed by the length, big-endian.
   *
   * @param tag The tag byte, e.g. 0x30 for a SEQUENCE.
   */
  public void writeHeader(int tag) {
    byte[] content = out.toByteArray();
    int len = content.length;
    // The old stream is swapped for a new one so that the header lands before the saved content.
    out = new ByteArrayOutputStream();
    out.write(tag);
    if (len < 128) {
      out.write(len);
    } else {
      // Counts the significant bytes of the length; for 300 (0x12C) count is 2, so the header is
      // tag, 0x82, 0x01, 0x2C.
      int count = 0;
      for (int l = len; l > 0; l >>>= 8)
        count++;
      out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--)
        out.write(len >>> (8 * i));
    }
    out.write(content, 0, len);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
