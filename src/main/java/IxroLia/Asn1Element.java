/*
 * Base of the hand-written DER elements: subclasses set tag, implement encodeTo and decode, and
 * use readHeader to check a tag and find the content. readHeader leaves the content length in
 * contentLength, so the caller must read it before the next header call.
 */
package IxroLia;

/**
 * A DER element. encodeTo appends its bytes; decode reads it at an offset, sets valid and returns
 * the offset after it (the given offset when it is not valid). Decoding never throws.
 */
public abstract class Asn1Element {

  protected int tag;

  /**
   * Whether the element is encoded; elements are present unless told otherwise.
   */
  boolean present = true;

  /**
   * Whether the last decode found a well-formed element.
   */
  boolean valid = false;

  /**
   * Content length found by the last readHeader call.
   */
  protected int contentLength;

  public void setTag(int tag) {
    this.tag = tag;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public boolean isPresent() {
    return present;
  }

  public abstract void encodeTo(EncodeBuffer buff) throws KerberosException;

  public abstract int decode(byte[] data, int offset);

  /**
   * Encode content under a tag into a buffer.
   */
  protected static void writeElement(EncodeBuffer buff, int tag, byte[] content) {
    // The content goes into its own buffer before writeHeader runs, so the header is built with
    // the content already in place. The finished element is then appended to buff.
    EncodeBuffer inner = new EncodeBuffer();
    inner.write(content);
    inner.writeHeader(tag);
    buff.write(inner.toByteArray());
  }

  /**
   * Read a tag and DER length.
   *
   * @param data The data.
   * @param offset Where the tag is.
   * @param expectedTag The tag that must be there.
   * @return The offset of the content (its length in contentLength), or -1 if the tag differs or
   *         the header or content runs past the data.
   */
  protected int readHeader(byte[] data, int offset, int expectedTag) {
    // Only single-byte tags are compared, as unsigned values.
    if (offset + 2 > data.length || (data[offset] & 0xff) != expectedTag)
      return -1;
    int pos = offset + 1;
    int len = data[pos++] & 0xff;
    // In the long form, the low seven bits count the length bytes. A count of 0 (indefinite
    // length) or more than 3 is rejected, which keeps content below 16 MiB. For example, 0x82 0x01
    // 0x00 gives 256.
    if (len >= 0x80) {
      int count = len & 0x7f;
      if (count < 1 || count > 3 || pos + count > data.length)
        return -1;
      len = 0;
      for (int i = 0; i < count; i++)
        len = (len << 8) | (data[pos++] & 0xff);
    }
    // Content that runs past the end of the data makes the whole header invalid.
    if (pos + len > data.length)
      return -1;
    contentLength = len;
    return pos;
  }
}
