/*
 * Parses a header block line by line, folding continuation lines into the field before them.
 */
package IxroLia;

import java.util.Vector;

/**
 * Reads MIME (RFC 822) header fields.
 */
public class MimeParser
{
	/**
	 * Adds the header fields of the text to out, continuation lines unfolded; stops at the first
	 * empty line. Null or "" gives none.
	 */
	public static void parseHeaders(Vector out, String text)
	{
		if (text == null)
			return;
		String name = null;
		StringBuilder value = new StringBuilder();
		// CRLF is tried first so that it splits as one break; splitting it into two would yield an
		// empty line and end the headers early.
		for (String line : text.split("\r\n|\n|\r", -1))
		{
			// A continuation line before any field, or after a skipped line, is dropped; "Subject:
			// a" followed by " b" gives "a b".
			if (!line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t'))
			{
				if (name != null)
					value.append(' ').append(line.trim());
				continue;
			}
			if (name != null)
				out.add(new MimeHeader(name, value.toString().trim()));
			name = null;
			if (line.isEmpty())
				break;
			int colon = line.indexOf(':');
			// A line with no colon, or with a colon at position 0, is skipped; the field before it
			// has already been added.
			if (colon <= 0)
				continue;
			name = line.substring(0, colon).trim();
			value.setLength(0);
			value.append(line.substring(colon + 1));
		}
		if (name != null)
			out.add(new MimeHeader(name, value.toString().trim()));
	}
}
