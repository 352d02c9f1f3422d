/*
 * Fills a caller-supplied DateValue from a DateValue, a java.util.Date or a date string, and
 * returns that same target.
 */
package IxroLia;

import java.util.Date;

/**
 * Converts the arguments of SQL engine functions to the type a function works on.
 */

public class ValueConverter {

  /**
   * Convert a value into the type of the target, filling the target.
   *
   * @param value The value: a date string, a Date or a DateValue.
   * @param target The object that receives the value.
   *
   * @return The target, holding the value.
   *
   * @throws DatabaseException if the value cannot be converted.
   */

  public DateValue convert(Object value, DateValue target) throws DatabaseException {
    if (value instanceof DateValue) {
      // Copies only the milliseconds, so the target and the value stay separate objects.
      target.setMillis(((DateValue) value).getMillis());
    } else if (value instanceof Date) {
      // Date.getTime gives milliseconds since the epoch, the same unit getMillis supplies above.
      target.setMillis(((Date) value).getTime());
    } else if (value instanceof String) {
      // "2024-03-05 14:30:00" or an ISO-8601 text; a text without an offset is read in UTC.
      target.setMillis(DateValue.parse((String) value, true, true).getMillis());
    } else {
      // Any other type, and null, lands here; a null value shows as 'null' in the message.
      throw new DatabaseException("Conversion", "The value '" + value + "' cannot be converted to a date.");
    }
    return target;
  }
}
