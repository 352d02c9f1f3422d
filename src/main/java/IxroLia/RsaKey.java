/*
 * Decodes an RSAPublicKey by reading its content octets as two elements, the first into modulus
 * and the second into exponent.
 */
package IxroLia;

/**
 * An RSAPublicKey: modulus and public exponent, as INTEGER content octets.
 */
public class RsaKey extends AsnObject
{
	public AsnObject modulus = new AsnObject();
	public AsnObject exponent = new AsnObject();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		modulus.decode(reader.readElement());
		exponent.decode(reader.readElement());
	}
}
