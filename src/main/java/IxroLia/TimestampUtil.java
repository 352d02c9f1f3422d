/*
 * Converts between date text, millisecond counts, Date objects and a packed 64-bit timestamp whose
 * high and low 32-bit halves hold separate integers. It also formats milliseconds as text, using
 * an ISO pattern in GMT when no format is given.
 */
package IxroLia;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimestampUtil
{
	public static Charset UTF8 = Charset.forName("UTF-8");

	public static long parseMillis(String value) throws DatabaseException
	{
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // getTimeInMillis does not depend on the calendar's zone, so the result is the parsed
        // instant.
        calendar.setTime(DateValue.parse(value, true, true).asDate());

        return calendar.getTimeInMillis();
	}

	public static long parseTimestamp(String raw) throws DatabaseException
	{
		// Needs exactly two comma-separated integers; e.g. '5,3' gives (5 << 32) + 3 =
		// 21474836483.
		String[] ordinals = raw.split(",");
		if(ordinals.length != 2)
			throw new InvalidTimestampException(
					"The parameter of timestamp is not valid");
		
		return	((long)PlatformUtils.parseInteger(ordinals[0]) << 32) +
				PlatformUtils.parseInteger(ordinals[1]);
	}

	public static long toTimestampValue(DateValue date) throws DatabaseException
	{
		long milliseconds = date.getMillis();
		long seconds = milliseconds / 1000;
		int hi = 0, lo = 0;

		// Epoch seconds fill the high half; past Integer.MAX_VALUE the high half saturates and the
		// excess goes into the low half, e.g. MAX_VALUE + 10 seconds gives hi MAX_VALUE and lo 10.
		if(seconds > Integer.MAX_VALUE)
		{
			hi = Integer.MAX_VALUE;
			lo = (int)(seconds - Integer.MAX_VALUE);
		}
		else
			hi = (int)seconds;

		return ((long)hi << 32) + lo;
	}

	public static DateFormat createIsoFormat()
	{
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
	
        return format;
	}

	/**
	 * A null millis throws NullPointerException when toDate unboxes it.
	 */
	public static String formatDate(Long millis, DateFormat format)
	{
		if(null == format)
			format = createIsoFormat();

		return format.format(toDate(millis));
	}

	public static void appendDate(StringBuilder buf, Long millis, DateFormat format)
	{
		if(null == format)
			format = createIsoFormat();
	
		buf.append(format.format(toDate(millis)));
	}

	/**
	 * Returns a java.sql.Timestamp as the Date; it carries the same millisecond value.
	 */
	private static Date toDate(Long millis)
	{
		return new Timestamp(millis.longValue());
	}

	public static DateValue toDateValue(Long millis)
	{
		return new DateValue(new Timestamp(millis.longValue()));
	}
}
