/*
 * Walks an encoding with a position and a limit. readHeader parses the next header through header
 * and measure without moving. readElement copies one element and steps past it, and
 * enterConstructed narrows the limit to an element's content. The previous limit is not saved, so
 * once inside an element the reader cannot return to its siblings.
 */
package IxroLia;

import java.util.Arrays;

/**
 * Reads DER and BER elements (tag, length, content) from a byte array, one after the other.
 * Indefinite lengths (BER) are measured by scanning for the end-of-contents octets; tags are
 * single identifier octets.
 */
public class DerReader
{
	private byte[] data;
	private int position;
	private int limit;
	private int tag;
	private int headerLength;
	private int contentLength;
	private boolean indefinite;

	public DerReader(byte[] data)
	{
		this.data = data;
		this.limit = data.length;
	}

	/** Reads the header of the next element; the position stays at its start. */
	public void readHeader()
	{
		int[] header = header(data, position, limit);
		if (header == null)
			throw new CodedException(196, "Bad ASN.1 encoding.");
		tag = header[0];
		headerLength = header[1];
		indefinite = header[2] < 0;
		if (indefinite)
		{
			int total = measure(data, position, limit);
			if (total < 0)
				throw new CodedException(196, "Bad ASN.1 encoding.");
			// measure counts the two end-of-contents octets, which are left out here.
			contentLength = total - headerLength - 2;
		}
		else
			contentLength = header[2];
		// Checked on every header so a claimed length never reaches past the limit.
		if (position + headerLength + contentLength > limit)
			throw new CodedException(196, "Bad ASN.1 encoding.");
	}

	/** The identifier octet of the last header read, e.g. 0x30 for a SEQUENCE. */
	public int getTag()
	{
		return tag;
	}

	public int getHeaderLength()
	{
		return headerLength;
	}

	/** The length of the content octets (without end-of-contents octets). */
	public int getContentLength()
	{
		return contentLength;
	}

	/** Moves into the content of the next element: what follows are its inner elements. */
	public void enterConstructed()
	{
		readHeader();
		position += headerLength;
		// For an indefinite length the limit stops before the end-of-contents octets.
		limit = position + contentLength;
	}

	/** Returns the whole encoding of the next element and moves past it. */
	public byte[] readElement()
	{
		readHeader();
		// An indefinite element's copy includes its end-of-contents octets.
		int total = headerLength + contentLength + (indefinite ? 2 : 0);
		byte[] element = Arrays.copyOfRange(data, position, position + total);
		position += total;
		return element;
	}

	/** Reads the next element as an OBJECT IDENTIFIER, in dotted form. */
	public String readOid()
	{
		ObjectId id = new ObjectId();
		id.decode(readElement());
		return id.oid;
	}

	public boolean hasMore()
	{
		return position < limit;
	}

	/** The identifier octet of the next element, or -1 at the end. */
	public int peekTag()
	{
		return position < limit ? data[position] & 0xff : -1;
	}

	/**
	 * Parses the header at offset: { tag, header length, content length or -1 when indefinite },
	 * or null when data ends before the header does.
	 */
	public static int[] header(byte[] data, int offset, int limit)
	{
		if (offset + 2 > limit)
			return null;
		int tag = data[offset] & 0xff;
		// All five low bits set means a multi-octet tag number, which is not handled.
		if ((tag & 0x1f) == 0x1f)
			throw new CodedException(196, "Unsupported ASN.1 tag.");
		int first = data[offset + 1] & 0xff;
		if (first < 0x80)
			return new int[] { tag, 2, first };
		if (first == 0x80)
		{
			// An indefinite length needs the constructed bit 0x20.
			if ((tag & 0x20) == 0)
				throw new CodedException(196, "Bad ASN.1 encoding.");
			return new int[] { tag, 2, -1 };
		}
		int count = first & 0x7f;
		if (count > 4)
			throw new CodedException(196, "Bad ASN.1 encoding.");
		if (offset + 2 + count > limit)
			return null;
		long length = 0;
		for (int i = 0; i < count; i++)
			length = (length << 8) | (data[offset + 2 + i] & 0xff);
		// Keeps the cast to int exact.
		if (length > Integer.MAX_VALUE - 16)
			throw new CodedException(196, "Bad ASN.1 encoding.");
		return new int[] { tag, 2 + count, (int)length };
	}

	/**
	 * The whole length of the element at offset (with the end-of-contents octets of an
	 * indefinite length), or -1 when data ends before the element does.
	 */
	public static int measure(byte[] data, int offset, int limit)
	{
		int[] header = header(data, offset, limit);
		if (header == null)
			return -1;
		if (header[2] >= 0)
			return offset + header[1] + header[2] <= limit ? header[1] + header[2] : -1;
		int position = offset + header[1];
		while (true)
		{
			// Scans child elements until the 00 00 end-of-contents pair. For 30 80 02 01 05 00 00
			// the child takes 3 octets, the pair follows, and the result is 7.
			if (position + 2 <= limit && data[position] == 0 && data[position + 1] == 0)
				return position + 2 - offset;
			// Recursion handles nested indefinite elements; any truncated child makes the whole
			// result -1.
			int inner = measure(data, position, limit);
			if (inner < 0)
				return -1;
			position += inner;
		}
	}
}
