/*
 * Decodes DER identifier bytes into dotted text.
 */
package IxroLia;

/**
 * An OBJECT IDENTIFIER, in dotted form.
 */
public class ObjectId extends AsnObject
{
	public String oid = "";

	@Override
	protected void decodeContent()
	{
		StringBuilder text = new StringBuilder();
		long number = 0;
		boolean first = true;
		for (byte b : value)
		{
			// Each arc is base-128 with seven bits per byte, and the high bit marks that more
			// bytes follow.
			number = (number << 7) | (b & 0x7f);
			if ((b & 0x80) != 0)
				continue;
			if (first)
			{
				// The first value holds two arcs: 42 gives 1.2, while 80 or more always means arc
				// 2, so 100 gives 2.20.
				int top = number < 80 ? (int)(number / 40) : 2;
				text.append(top).append('.').append(number - 40L * top);
				first = false;
			}
			else
				text.append('.').append(number);
			number = 0;
		}
		oid = text.toString();
	}
}
