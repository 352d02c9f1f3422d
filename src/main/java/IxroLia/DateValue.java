/*
 * Wraps a millisecond count. parse turns ISO-8601 text into one through java.time, and getHour and
 * format read it in UTC. The no-argument constructor gives the epoch itself (0 ms).
 */
package IxroLia;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time, in milliseconds since the epoch; its fields are read in UTC.
 */
public class DateValue
{
	private long millis;

	public DateValue()
	{
	}

	public DateValue(Date date)
	{
		this.millis = date.getTime();
	}

	/**
	 * Parses ISO-8601 text: "2024-02-29T13:45:00Z", with an offset, with fractions of a second.
	 * When lenient, a space may stand for the 'T' and a date alone means its midnight. Text
	 * without an offset is read in UTC when utc is set, else in the local zone.
	 */
	public static DateValue parse(String text, boolean lenient, boolean utc) throws DatabaseException
	{
		if (text == null)
			throw new DatabaseException("DateValue", "The date value is empty.");
		String value = text.trim();
		if (lenient)
			value = value.replace(' ', 'T');
		ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
		Instant instant;
		try
		{
			// A lenient "2024-02-29" has no 'T', so it becomes midnight of that day in the chosen
			// zone.
			if (lenient && value.indexOf('T') < 0)
				instant = LocalDate.parse(value).atStartOfDay(zone).toInstant();
			else if (value.endsWith("Z") || value.matches(".*T.*[+-]\\d\\d:?\\d\\d$"))
				instant = OffsetDateTime.parse(value.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant();
			else
				instant = LocalDateTime.parse(value).atZone(zone).toInstant();
		}
		catch (DateTimeParseException e)
		{
			throw new DatabaseException("DateValue", "The value '" + text + "' is not a valid date.", e);
		}
		return new DateValue(Date.from(instant));
	}

	public static boolean isLeapYear(int year)
	{
		// Gregorian rule: 1900 is not a leap year, while 2000 and 2024 are.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public Date asDate()
	{
		return new Date(millis);
	}

	public long getMillis()
	{
		return millis;
	}

	public void setMillis(long millis)
	{
		this.millis = millis;
	}

	public int getHour()
	{
		return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).getHour();
	}

	/** The value written with a SimpleDateFormat pattern, in UTC ("Z" gives "+0000"). */
	public String format(String pattern)
	{
		// A new formatter on each call, so no SimpleDateFormat state is shared. Locale.ROOT keeps
		// month and day names independent of the default locale.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(asDate());
	}
}
