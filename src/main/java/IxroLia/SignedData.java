/*
 * Collects the parts of a SignedData sequence as the parser hands them over. The items of each SET
 * or [0] element are sorted into digest algorithms, certificates or signer infos.
 */
package IxroLia;

import java.util.Vector;

/**
 * A CMS SignedData, built element by element by SignedDataParser (the encapsulated content is
 * not kept here: the parser hands it on). certificates is empty when the message has none.
 */
public class SignedData extends AsnObject
{
	public Vector<AlgorithmId> digestAlgorithms = new Vector<>();
	public Vector<CertChoice> certificates = new Vector<>();
	public Vector<SignerInfo> signerInfos = new Vector<>();
	private int sets;

	/** Takes one element of the SignedData sequence other than the encapsulated content. */
	void addElement(byte[] element)
	{
		int tag = element[0] & 0xff;
		// Other tags, such as the version INTEGER or the [1] revocation lists, are dropped.
		if (tag != 0x31 && tag != 0xa0)
			return;
		AsnObject container = new AsnObject();
		container.decode(element);
		DerReader reader = new DerReader(container.value);
		// The first SET holds the digest algorithms and any later SET the signer infos. sets
		// counts only SETs, so the [0] certificates between them do not shift the count.
		boolean digests = tag == 0x31 && sets++ == 0;
		while (reader.hasMore())
		{
			AsnObject item = tag == 0xa0 ? new CertChoice() : digests ? new AlgorithmId() : new SignerInfo();
			item.decode(reader.readElement());
			if (tag == 0xa0)
				certificates.add((CertChoice)item);
			else
			if (digests)
				digestAlgorithms.add((AlgorithmId)item);
			else
				signerInfos.add((SignerInfo)item);
		}
	}
}
