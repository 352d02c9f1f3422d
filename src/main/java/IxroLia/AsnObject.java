/*
 * Decodes an element generically. decode keeps the tag, the content and the original encoding,
 * then calls decodeContent, which subclasses override to parse their parts from value.
 */
package IxroLia;

import java.util.Arrays;

/**
 * An ASN.1 element read from DER or BER: its identifier octet, its content octets and the
 * encoding it was read from. Subclasses read their parts from the content in decodeContent().
 */
public class AsnObject
{
	public int tag;
	/** The content octets, without tag and length. */
	public byte[] value = new byte[0];
	public boolean present;
	private byte[] encoded = new byte[0];

	public boolean isPresent()
	{
		return present;
	}

	/** A copy of the encoding this element was read from. */
	public byte[] getEncoded()
	{
		// Returns a copy, so callers cannot change the stored encoding.
		return encoded.clone();
	}

	public void decode(byte[] der)
	{
		DerReader reader = new DerReader(der);
		reader.readHeader();
		tag = reader.getTag();
		value = Arrays.copyOfRange(der, reader.getHeaderLength(), reader.getHeaderLength() + reader.getContentLength());
		// Only the bytes of the first element are kept, so any data after it in der is left out.
		encoded = Arrays.copyOf(der, DerReader.measure(der, 0, der.length));
		present = true;
		// Runs last, once tag and value are set.
		decodeContent();
	}

	/** Reads the parts of a structured element from value; nothing for a plain element. */
	protected void decodeContent()
	{
	}
}
