/*
 * Decodes an explicitly tagged value in two steps: the outer tag is decoded first, and its content
 * is then decoded as the inner element.
 */
package IxroLia;

/**
 * An explicitly tagged INTEGER ([n] EXPLICIT), such as a certificate's version; value is the
 * AsnInteger inside (0 until decoded).
 */
public class ExplicitTag
{
	public AsnObject value = new AsnInteger();

	public void decode(byte[] der)
	{
		AsnObject outer = new AsnObject();
		outer.decode(der);
		value.decode(outer.value);
	}
}
