/*
 * Decodes each element of the SET in turn into a TypeAndValue and adds it to attributes in the
 * order it was encoded.
 */
package IxroLia;

import java.util.Vector;

/**
 * A relative distinguished name: a SET OF attribute type and value.
 */
public class Rdn extends AsnObject
{
	public Vector<TypeAndValue> attributes = new Vector<>();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		while (reader.hasMore())
		{
			TypeAndValue attribute = new TypeAndValue();
			attribute.decode(reader.readElement());
			attributes.add(attribute);
		}
	}
}
