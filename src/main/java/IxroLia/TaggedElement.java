/*
 * Wraps one inner element in an explicit context tag; value must be set before either encoding or
 * decoding.
 */
package IxroLia;

/**
 * An explicit context tag around one element: tag, length, then the element's own encoding.
 */
public class TaggedElement extends Asn1Element {

  public Asn1Element value;

  public TaggedElement(int tag) {
    this.tag = tag;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    EncodeBuffer inner = new EncodeBuffer();
    value.encodeTo(inner);
    // The header is added only after the content is encoded, because the length it carries must be
    // known first.
    inner.writeHeader(tag);
    buff.write(inner.toByteArray());
  }

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    int end = start + contentLength;
    // Valid only when the inner element ends exactly at the content's end. For example, a two-byte
    // header at offset 10 with content length 5 gives start 12, so the inner decode must return
    // 17. On any failure the original offset comes back.
    valid = value.decode(data, start) == end && value.valid;
    return valid ? end : offset;
  }
}
