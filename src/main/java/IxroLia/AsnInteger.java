/*
 * Decodes an INTEGER into an int.
 */
package IxroLia;

import java.math.BigInteger;

/**
 * An INTEGER small enough for an int (versions, salt lengths).
 */
public class AsnInteger extends AsnObject
{
	public int value;

	@Override
	protected void decodeContent()
	{
		// The content is read as two's complement, so 0xFF gives -1; empty content gives 0.
		value = super.value.length == 0 ? 0 : new BigInteger(super.value).intValue();
	}
}
