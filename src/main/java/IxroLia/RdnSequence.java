/*
 * Decodes each element of the SEQUENCE as an Rdn and appends it in order, so the first encoded RDN
 * is rdns[0].
 */
package IxroLia;

import java.util.Vector;

/**
 * The relative distinguished names of a Name, in the order they were encoded.
 */
public class RdnSequence extends AsnObject
{
	public Vector<Rdn> rdns = new Vector<>();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		while (reader.hasMore())
		{
			Rdn rdn = new Rdn();
			rdn.decode(reader.readElement());
			rdns.add(rdn);
		}
	}
}
