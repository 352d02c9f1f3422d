/*
 * Turns a UTCTime or GeneralizedTime into ISO-8601 text in UTC. toDateString widens a two-digit
 * year, parses the text with TIME and converts any offset to UTC. format falls back to the raw
 * text when that fails.
 */
package IxroLia;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UTCTime (tag 0x17, two-digit year: below 50 means 20yy) or GeneralizedTime (tag 0x18).
 */
public class AsnTime extends AsnObject
{
	/**
	 * The groups are year, month, day, hour, minute, optional seconds, optional fraction and
	 * optional zone; the fraction is matched but not used.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)?(?:[.,](\\d+))?(Z|[+-]\\d{4})?");

	/** The time in ISO-8601 form in UTC, e.g. "2024-02-29T13:45:00Z". */
	public String toDateString()
	{
		String text = Conv.decodeAnsi(value);
		String full = text;
		if (tag == 0x17 && text.length() >= 2 && Character.isDigit(text.charAt(0)) && Character.isDigit(text.charAt(1)))
			full = (Integer.parseInt(text.substring(0, 2)) < 50 ? "20" : "19") + text;
		Matcher m = TIME.matcher(full);
		if (!m.matches())
			throw new CodedException(196, "Invalid time value: " + text);
		try
		{
			LocalDateTime local = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
			// "+0100" becomes "+01:00" for ZoneOffset.of, and a missing zone counts as UTC.
			ZoneOffset zone = m.group(8) == null || m.group(8).equals("Z") ? ZoneOffset.UTC : ZoneOffset.of(m.group(8).substring(0, 3) + ":" + m.group(8).substring(3));
			// For example, 13:45 at +01:00 gives "2024-02-29T12:45:00Z".
			return OffsetDateTime.of(local, zone).withOffsetSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		}
		catch (RuntimeException e)
		{
			// Impossible values such as month 13 throw here and come out under the same code, 196.
			throw new CodedException(e, 196, "Invalid time value: " + text);
		}
	}

	/** The time as toDateString() gives it, or the raw text when it is not a valid time. */
	public String format()
	{
		try
		{
			return toDateString();
		}
		catch (CodedException e)
		{
			return Conv.decodeAnsi(value);
		}
	}
}
