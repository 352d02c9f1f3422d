/*
 * Splits MIME header parameter text into name and value pairs stored as String[2] arrays, then
 * looks up values by name. parse walks the text with an index, reading either a quoted value or an
 * unquoted value up to the next ';'. getValue scans the pairs that parse produced.
 */
package IxroLia;

import java.util.Vector;

/**
 * The parameters of a MIME header value (name=value; name="quoted value"), as String pairs.
 */
public class HeaderParams
{
	/** Parses "a=b; c=\"d;e\"" (the text after the value's first ';'). */
	public static Vector parse(String text)
	{
		Vector<String[]> params = new Vector<>();
		int i = 0;
		while (i < text.length())
		{
			int equals = text.indexOf('=', i);
			int semicolon = text.indexOf(';', i);
			// A segment with no '=' before its ';' (for example "flag; a=b") is skipped. When no
			// '=' is left, parsing stops.
			if (equals < 0 || (semicolon >= 0 && semicolon < equals))
			{
				if (semicolon < 0)
					break;
				i = semicolon + 1;
				continue;
			}
			String name = text.substring(i, equals).trim();
			StringBuilder value = new StringBuilder();
			i = equals + 1;
			while (i < text.length() && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i < text.length() && text.charAt(i) == '"')
			{
				// In quoted values a backslash keeps the next character literally. Text after the
				// closing quote up to the next ';' is dropped. For example, c="d;e" gives d;e.
				for (i++; i < text.length() && text.charAt(i) != '"'; i++)
				{
					if (text.charAt(i) == '\\' && i + 1 < text.length())
						i++;
					value.append(text.charAt(i));
				}
				semicolon = text.indexOf(';', i);
			}
			else
			{
				semicolon = text.indexOf(';', i);
				// Unquoted values run to the next ';' or to the end, and are trimmed.
				value.append(text.substring(i, semicolon < 0 ? text.length() : semicolon).trim());
			}
			params.add(new String[] { name, value.toString() });
			i = semicolon < 0 ? text.length() : semicolon + 1;
		}
		return params;
	}

	/** The value of the named parameter (case ignored), or "" when absent. */
	public static String getValue(Vector params, String name)
	{
		// The first pair with a matching name wins, so later duplicates are never returned.
		for (Object param : params)
			if (((String[])param)[0].equalsIgnoreCase(name))
				return ((String[])param)[1];
		return "";
	}
}
