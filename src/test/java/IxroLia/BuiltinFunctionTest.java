/*
 * Tests two built-in functions, each evaluated against one shared EvalContext. HourFunction takes
 * the hour from a date string, a java.util.Date or a DateValue, returns null for a null argument
 * and throws DatabaseException for a wrong argument count or a value it cannot read. MinFunction
 * returns its first argument unchanged, or null when there is none.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

class BuiltinFunctionTest {

  private final EvalContext ctx = new EvalContext();

  @Test
  void hourReadsTheHourOfADateString() throws Exception {
    assertEquals(14, new HourFunction().evaluate(ctx, new Object[] {"2024-03-05 14:30:00"}));
  }

  @Test
  void hourConvertsDatesAndDateValues() throws Exception {
    HourFunction hour = new HourFunction();
    // 9 × 3,600,000 ms plus 59 × 60,000 ms is 35,940,000 ms, and the expected hour 9 holds only if
    // that instant is read in UTC.
    long millis = 9 * 3600_000L + 59 * 60_000L; // 1970-01-01 09:59 UTC
    assertEquals(9, hour.evaluate(ctx, new Object[] {new Date(millis)}));
    assertEquals(23, hour.evaluate(ctx, new Object[] {DateValue.parse("2024-02-29T23:15:00Z", false, true)}));
  }

  @Test
  void hourOfNullIsNull() throws Exception {
    assertNull(new HourFunction().evaluate(ctx, new Object[] {null}));
  }

  @Test
  void hourRejectsWrongArgumentCountsAndValues() {
    HourFunction hour = new HourFunction();
    DatabaseException none = assertThrows(DatabaseException.class, () -> hour.evaluate(ctx, new Object[0]));
    // The exception's category is the function's own name, so a caller can tell which function
    // rejected its arguments.
    assertEquals("HOUR", none.getCategory());
    assertThrows(DatabaseException.class, () -> hour.evaluate(ctx, new Object[] {"2024-03-05 14:30:00", "x"}));
    assertThrows(DatabaseException.class, () -> hour.evaluate(ctx, new Object[] {"half past two"}));
    assertThrows(DatabaseException.class, () -> hour.evaluate(ctx, new Object[] {42}));
  }

  @Test
  void minPassesTheFirstArgumentThrough() throws Exception {
    MinFunction min = new MinFunction(true);
    assertEquals(5, min.evaluate(ctx, new Object[] {5, 3}));
    assertNull(min.evaluate(ctx, new Object[0]));
    // A null argument array also yields null, whichever constructor flag is used.
    assertNull(new MinFunction(false).evaluate(ctx, null));
  }
}
