/*
 * Encodes and decodes a DER SEQUENCE OF INTEGER holding encryption type numbers. encodeTo writes
 * each number as an IntegerElement into a private buffer and then wraps that buffer with the
 * SEQUENCE header. decode reads the header, then integers until the content ends, and returns the
 * offset just after the sequence.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * The encryption types of a request: SEQUENCE OF INTEGER (e.g. 18 and 17 for the AES types).
 */
public class EncryptionTypeList extends Asn1Element {

  public ArrayList<Integer> types = new ArrayList<Integer>();

  public EncryptionTypeList() {
    this.tag = 0x30;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    EncodeBuffer inner = new EncodeBuffer();
    for (int type : types) {
      IntegerElement element = new IntegerElement();
      element.value = type;
      element.encodeTo(inner);
    }
    inner.writeHeader(tag);
    buff.write(inner.toByteArray());
  }

  @Override
  public int decode(byte[] data, int offset) {
    // valid stays false and the caller's offset comes back unchanged on every failure path.
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    int end = start + contentLength;
    // Types are collected apart, so a failed decode leaves the previous list in place.
    ArrayList<Integer> found = new ArrayList<Integer>();
    // One element is reused for every integer; its value is copied out after each decode.
    IntegerElement element = new IntegerElement();
    for (int pos = start; pos < end; ) {
      pos = element.decode(data, pos);
      // An integer that runs past the sequence's content length makes the whole list invalid.
      if (!element.valid || pos > end)
        return offset;
      found.add((int) element.value);
    }
    types = found;
    valid = true;
    return end;
  }
}
