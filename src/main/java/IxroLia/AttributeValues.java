/*
 * Decodes each value in an attribute's SET as a plain AsnObject, in order, and leaves its
 * interpretation to the caller.
 */
package IxroLia;

import java.util.Vector;

/**
 * The SET OF values of an Attribute, each an element as read.
 */
public class AttributeValues extends AsnObject
{
	private Vector<AsnObject> items = new Vector<>();

	public int size()
	{
		return items.size();
	}

	public AsnObject get(int index)
	{
		return items.get(index);
	}

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		while (reader.hasMore())
		{
			AsnObject item = new AsnObject();
			item.decode(reader.readElement());
			items.add(item);
		}
	}
}
