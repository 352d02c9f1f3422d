/*
 * Decodes a tagged constructed element. decode checks the header against tag, copies the content
 * and lets decodeFrom read the fields from offset 0. The element is valid only when the fields use
 * up the content exactly.
 */
package IxroLia;

import java.util.Arrays;

/**
 * A constructed element whose fields are decoded by the subclass. decode reads the header and
 * hands the content, as an array of its own, to decodeFrom.
 */
public abstract class Asn1Sequence extends Asn1Element {

  /**
   * Decode the fields from the content.
   *
   * @param data The content of the sequence only.
   * @param offset Where the first field is.
   * @return The offset after the last field decoded.
   */
  protected abstract int decodeFrom(byte[] data, int offset);

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    int len = contentLength;
    // Because the content is copied, decodeFrom and checkEnd can treat the end of the array as the
    // end of the content.
    byte[] content = Arrays.copyOfRange(data, start, start + len);
    // Set before decodeFrom so that a subclass can clear it when a field is bad.
    valid = true;
    if (decodeFrom(content, 0) != content.length)
      valid = false;
    // On failure the caller's offset comes back unchanged, so the caller can try the data as
    // something else.
    return valid ? start + len : offset;
  }

  /**
   * The unsigned tag byte at offset, or -1 at the end of the data.
   */
  protected int peekTag(byte[] data, int offset) {
    // Returning -1 at the end lets the caller tell that an optional field is absent.
    return offset < data.length ? data[offset] & 0xff : -1;
  }

  /**
   * Check that all the content was used; the sequence is not valid otherwise.
   */
  protected int checkEnd(byte[] data, int offset) {
    if (offset != data.length)
      valid = false;
    return offset;
  }
}
