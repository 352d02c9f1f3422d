package IxroLia;

/**
 * An explicitly tagged element ([n] EXPLICIT) whose value is the element inside, read as an
 * AsnInteger unless another object is put in value before decoding.
 */
public class ExplicitTag
{
	public AsnObject value;

	public void decode(byte[] der)
	{
		AsnObject outer = new AsnObject();
		outer.decode(der);
		if (value == null)
			value = new AsnInteger();
		value.decode(outer.value);
	}
}
