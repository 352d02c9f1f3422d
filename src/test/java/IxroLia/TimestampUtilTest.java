/*
 * Checks TimestampUtil's conversions between "high,low" timestamp text, date text, milliseconds,
 * packed 64-bit timestamp values and formatted dates.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimestampUtilTest
{
	@Test
	void parseTimestampJoinsHighAndLowWords() throws Exception
	{
		// 5 << 32 is 21474836480, and adding the low word 3 gives 21474836483. A space after the
		// comma is allowed.
		assertEquals(21474836483L, TimestampUtil.parseTimestamp("5,3"));
		assertEquals(21474836483L, TimestampUtil.parseTimestamp("5, 3"));
	}

	@Test
	void parseTimestampRejectsBadInput()
	{
		// A wrong number of parts gives InvalidTimestampException, and a non-numeric part gives a
		// plain DatabaseException.
		assertThrows(InvalidTimestampException.class, () -> TimestampUtil.parseTimestamp("1,2,3"));
		assertThrows(InvalidTimestampException.class, () -> TimestampUtil.parseTimestamp("5"));
		DatabaseException e = assertThrows(DatabaseException.class, () -> TimestampUtil.parseTimestamp("a,3"));
		assertFalse(e instanceof InvalidTimestampException);
	}

	@Test
	void parseMillisReadsDateText() throws Exception
	{
		assertEquals(1000L, TimestampUtil.parseMillis("1970-01-01T00:00:01Z"));
		// A date alone means midnight UTC, which is one day or 86400000 ms. 01:02:03 is 3723
		// seconds.
		assertEquals(86400000L, TimestampUtil.parseMillis("1970-01-02"));
		assertEquals(3723000L, TimestampUtil.parseMillis("1970-01-01 01:02:03"));
		assertThrows(DatabaseException.class, () -> TimestampUtil.parseMillis("not a date"));
	}

	@Test
	void timestampValueHoldsSecondsInTheHighWord() throws Exception
	{
		// 1500 ms puts 1 second in the high word (1 << 32) and leaves the low word 0.
		assertEquals(4294967296L, TimestampUtil.toTimestampValue(TimestampUtil.toDateValue(1500L)));
		// Beyond Integer.MAX_VALUE seconds the high word is capped and the rest goes low.
		long seconds = Integer.MAX_VALUE + 10L;
		assertEquals(((long) Integer.MAX_VALUE << 32) + 10,
				TimestampUtil.toTimestampValue(TimestampUtil.toDateValue(seconds * 1000)));
	}

	@Test
	void formatDateWritesIsoUtcByDefault()
	{
		// A null format gives ISO 8601 UTC with milliseconds. appendDate keeps the buffer's
		// existing text.
		assertEquals("1970-01-01T00:00:00.000Z", TimestampUtil.formatDate(0L, null));
		StringBuilder buf = new StringBuilder("at ");
		TimestampUtil.appendDate(buf, 1500L, null);
		assertEquals("at 1970-01-01T00:00:01.500Z", buf.toString());
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals("1970/01/02", TimestampUtil.formatDate(86400000L, day));
	}
}
