/*
 * Static helpers that read input defensively: empty or malformed text falls back to a default, to
 * false or to an empty array rather than throwing. parseInteger is the exception and turns bad
 * input into a DatabaseException.
 */
package IxroLia;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Small string, number and platform helpers shared by the whole library. Null strings are
 * accepted everywhere.
 */
public final class PlatformUtils
{
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private PlatformUtils()
	{
	}

	/** True for null or "". */
	public static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** Equality ignoring case; false when either is null. */
	public static boolean matches(String a, String b)
	{
		return a != null && b != null && a.equalsIgnoreCase(b);
	}

	/** True when text holds part, ignoring case. */
	public static boolean contains(String part, String text)
	{
		// The part comes first and the text second here, the opposite of the three-argument form.
		return contains(text, part, true);
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null)
			return false;
		// Both sides are lower-cased with Locale.ROOT, so the result does not depend on the
		// default locale.
		return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
	}

	/** The platform family: "Windows", "Mac" or "Unix". */
	public static String getOsName()
	{
		// A missing os.name property gives "" and so falls through to "Unix".
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.startsWith("windows"))
			return "Windows";
		if (os.startsWith("mac"))
			return "Mac";
		return "Unix";
	}

	/** "Windows" or "Unix" (Mac and Linux count as Unix); never null. */
	public static String getOsFamily()
	{
		return "Windows".equals(getOsName()) ? "Windows" : "Unix";
	}

	public static boolean fileExists(String path)
	{
		return !isEmpty(path) && new File(path).exists();
	}

	/** The number in value, or dflt when it is empty or not a number. */
	public static int toInt(String value, int dflt)
	{
		if (isEmpty(value))
			return dflt;
		try
		{
			// Surrounding blanks are trimmed, so " 12 " gives 12; "1.5", or a value outside the
			// int range, gives dflt.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/** The number in value; a DatabaseException when it is not one. */
	public static int parseInteger(String value) throws DatabaseException
	{
		try
		{
			// Null is parsed as "", so it fails too, and the message shows 'null'.
			return Integer.parseInt(value == null ? "" : value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new DatabaseException("Number", "The value '" + value + "' is not a valid integer.", e);
		}
	}

	public static double parseDouble(String value, double dflt)
	{
		if (isEmpty(value))
			return dflt;
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/** The shortest plain text of the number: 3.14 gives "3.14", 1230.0 gives "1230", 1.2E-5 gives "0.000012". */
	public static String formatDouble(double value)
	{
		// NaN and the infinities have no BigDecimal form, so they keep Java's own text, such as
		// "NaN".
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		// valueOf goes through the double's shortest decimal text, so 0.1 gives "0.1" rather than
		// its full binary expansion.
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** true/false, yes/no or 1/0, ignoring case; dflt for anything else. */
	public static boolean toBoolean(String value, boolean dflt)
	{
		if (value == null)
			return dflt;
		// The value is trimmed and lower-cased first, so " YES " gives true.
		switch (value.trim().toLowerCase(Locale.ROOT))
		{
			case "true": case "yes": case "1":
				return true;
			case "false": case "no": case "0":
				return false;
			default:
				return dflt;
		}
	}

	public static String defaultIfEmpty(String value, String dflt)
	{
		return isEmpty(value) ? dflt : value;
	}

	/** Splits at each literal separator. */
	public static String[] split(String text, String separator)
	{
		return split(text, false, separator);
	}

	/** Splits at each literal separator, trimming the parts if asked; null gives no parts. */
	public static String[] split(String text, boolean trim, String separator)
	{
		if (text == null)
			return new String[0];
		List<String> parts = new ArrayList<>();
		int start = 0;
		int at;
		// Adjacent separators give empty parts: "a,,b" gives "a", "", "b", and a trailing
		// separator gives a trailing empty part.
		while ((at = text.indexOf(separator, start)) >= 0)
		{
			parts.add(text.substring(start, at));
			start = at + separator.length();
		}
		// The text after the last separator, or the whole text when there is no separator, is
		// always the final part.
		parts.add(text.substring(start));
		if (trim)
			parts.replaceAll(String::trim);
		return parts.toArray(new String[0]);
	}

	/** The message of the throwable, or its class name when it has none. */
	public static String describe(Throwable t)
	{
		String message = t.getMessage();
		return message != null ? message : t.getClass().getName();
	}

	public static String format(String pattern, Object... args)
	{
		return MessageFormatter.format(pattern, args);
	}

	/** The SQL name of a function object: CenterFunction gives "center". */
	public static String getFunctionName(Object function)
	{
		String name = function.getClass().getSimpleName();
		if (name.endsWith("Function"))
			name = name.substring(0, name.length() - "Function".length());
		return name.toLowerCase(Locale.ROOT);
	}

	/** Decodes Base64 text into a UTF-8 string. */
	public static String decodeBase64(String value)
	{
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped text decodes.
		return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
