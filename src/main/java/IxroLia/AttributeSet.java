/*
 * Decodes the signed attributes into Attribute objects, kept in the order they appear, with
 * indexed access to them.
 */
package IxroLia;

import java.util.Vector;

/**
 * The signed attributes of a SignerInfo ([0] IMPLICIT SET OF Attribute); getEncoded() gives
 * the bytes as received.
 */
public class AttributeSet extends AsnObject
{
	private Vector<Attribute> attributes = new Vector<>();

	public int size()
	{
		return attributes.size();
	}

	public Attribute get(int index)
	{
		return attributes.get(index);
	}

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		// Reads elements until the content runs out, so empty content leaves the list empty.
		while (reader.hasMore())
		{
			Attribute attribute = new Attribute();
			attribute.decode(reader.readElement());
			attributes.add(attribute);
		}
	}
}
