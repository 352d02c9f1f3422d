/*
 * Decodes an Attribute SEQUENCE: first the type OID, then its SET of values, reading the elements
 * in that order.
 */
package IxroLia;

/**
 * An Attribute of a SignerInfo: its type and its values.
 */
public class Attribute extends AsnObject
{
	public ObjectId type = new ObjectId();
	public AttributeValues values = new AttributeValues();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		type.decode(reader.readElement());
		values.decode(reader.readElement());
	}
}
