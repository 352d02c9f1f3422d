package IxroLia;

import java.sql.Types;

/**
 * Function that returns the hour component of a DateValue.
 */

public class HourFunction extends BuiltinFunction {

  /**
   * Constructor.
   */

  public HourFunction() {
    super("HOUR", Types.INTEGER, 1, 1);
  }

  /**
   * Evaluate the hour function by returning the hours component of a DateValue.
   *
   * @param ctx The context.
   * @param args The arguments.
   *
   * @return The value or null.
   *
   * @throws Exception if an error occurs.
   */

  @Override
  public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
    checkArguments(args);
    // A null argument returns SQL null before any conversion.
    if (isNull(args[0]))
      return null;

    // Any accepted input is converted to a DateValue before the hour is read.
    DateValue val = converter.convert(args[0], new DateValue());
    return val.getHour();
  }
}
