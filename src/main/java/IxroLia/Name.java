/*
 * Decodes a Name by handing its whole encoding to an RdnSequence.
 */
package IxroLia;

/**
 * An X.509 Name (issuer or subject).
 */
public class Name extends AsnObject
{
	public RdnSequence name = new RdnSequence();

	@Override
	protected void decodeContent()
	{
		name.decode(getEncoded());
	}
}
