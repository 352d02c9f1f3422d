/*
 * Encodes and decodes a Kerberos PrincipalName by nesting an IntegerElement, a TaggedElement and
 * RealmElements.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * A PrincipalName: SEQUENCE { [0] INTEGER name type, [1] SEQUENCE OF GeneralString }.
 */
public class PrincipalNameElement extends Asn1Element {

  public int nameType;

  public ArrayList<String> names = new ArrayList<String>();

  public PrincipalNameElement() {
    this.tag = 0x30;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    IntegerElement type = new IntegerElement();
    type.value = nameType;
    TaggedElement typeField = new TaggedElement(0xa0);
    typeField.value = type;

    EncodeBuffer strings = new EncodeBuffer();
    for (String name : names) {
      RealmElement component = new RealmElement();
      component.value = name;
      component.encodeTo(strings);
    }
    // Headers are added after the content, first the SEQUENCE and then the [1] tag around it,
    // which is the order decode reads them back.
    strings.writeHeader(0x30);
    strings.writeHeader(0xa1);

    EncodeBuffer inner = new EncodeBuffer();
    typeField.encodeTo(inner);
    inner.write(strings.toByteArray());
    inner.writeHeader(tag);
    buff.write(inner.toByteArray());
  }

  @Override
  public int decode(byte[] data, int offset) {
    // On any failure decode returns the start offset with valid false and leaves nameType and
    // names unchanged.
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    int end = start + contentLength;

    IntegerElement type = new IntegerElement();
    TaggedElement typeField = new TaggedElement(0xa0);
    typeField.value = type;
    int pos = typeField.decode(data, start);
    if (!typeField.valid)
      return offset;

    pos = readHeader(data, pos, 0xa1);
    if (pos < 0)
      return offset;
    pos = readHeader(data, pos, 0x30);
    // The SEQUENCE OF must end exactly where the outer SEQUENCE ends; trailing bytes make the
    // whole name invalid.
    if (pos < 0 || pos + contentLength != end)
      return offset;

    ArrayList<String> found = new ArrayList<String>();
    RealmElement component = new RealmElement();
    while (pos < end) {
      pos = component.decode(data, pos);
      // A string that runs past the end of the sequence also fails the whole name.
      if (!component.valid || pos > end)
        return offset;
      found.add(component.value);
    }
    // The fields are set only after every part has decoded.
    nameType = (int) type.value;
    names = found;
    valid = true;
    return end;
  }
}
