/*
 * Decodes a type OID followed by its value element from the content bytes.
 */
package IxroLia;

/**
 * An AttributeTypeAndValue of a Name; value keeps its string tag (e.g. 12 UTF8String, 30 BMPString).
 */
public class TypeAndValue extends AsnObject
{
	public ObjectId type = new ObjectId();
	public AsnObject value = new AsnObject();

	@Override
	protected void decodeContent()
	{
		// super.value is the inherited encoded content; the value field declared here hides it and
		// receives the decoded value.
		DerReader reader = new DerReader(super.value);
		type.decode(reader.readElement());
		value.decode(reader.readElement());
	}
}
