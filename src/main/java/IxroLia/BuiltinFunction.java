/*
 * Base class of the SQL built-in functions. A subclass passes its name and argument range to a
 * constructor, calls checkArguments on the argument array and computes the value in evaluate.
 * Aggregates are one-argument functions, and SQL null is represented by Java null.
 */
package IxroLia;

/**
 * Base of the functions built into the SQL engine, evaluated on typed argument values.
 */

public abstract class BuiltinFunction {

  protected final String name;
  protected final int minArgs;
  protected final int maxArgs;
  /**
   * Each function gets its own ValueConverter for its subclass to use.
   */
  protected final ValueConverter converter = new ValueConverter();

  /**
   * Constructor of a scalar function. The result type is not kept: nothing here reads it.
   *
   * @param name The SQL name of the function.
   * @param resultType The type code of the result (java.sql.Types for HOUR).
   * @param minArgs The least number of arguments.
   * @param maxArgs The greatest number of arguments.
   */

  protected BuiltinFunction(String name, int resultType, int minArgs, int maxArgs) {
    this.name = name;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  /**
   * Constructor of an aggregate function, which takes one argument. Neither the result type nor
   * ALL/DISTINCT is kept: nothing here reads them.
   *
   * @param name The SQL name of the function.
   * @param resultType The type code of the result (java.sql.Types for HOUR).
   * @param all True for ALL values, false for DISTINCT values.
   */

  protected BuiltinFunction(String name, int resultType, boolean all) {
    // An aggregate always takes exactly one argument.
    this(name, resultType, 1, 1);
  }

  /**
   * Evaluate the function on its arguments.
   *
   * @param ctx The context.
   * @param args The arguments.
   *
   * @return The value or null.
   *
   * @throws Exception if an error occurs.
   */

  public abstract Object evaluate(EvalContext ctx, Object[] args) throws Exception;

  /**
   * Check that the number of arguments is one the function takes.
   *
   * @param args The arguments.
   *
   * @throws DatabaseException if there are too few or too many arguments.
   */

  protected void checkArguments(Object[] args) throws DatabaseException {
    // A null array counts as no arguments.
    int count = (args == null)? 0 : args.length;
    // For example, minArgs 1, maxArgs 3 and 4 arguments give "takes 1 to 3 argument(s), not 4.";
    // when the bounds are equal, the "to" part is left out.
    if (count < minArgs || count > maxArgs)
      throw new DatabaseException(name, "The function " + name + " takes " + minArgs
        + (minArgs == maxArgs ? "" : " to " + maxArgs) + " argument(s), not " + count + ".");
  }

  /**
   * Test a value for SQL null.
   *
   * @param value The value.
   *
   * @return True if the value is SQL null.
   */

  protected boolean isNull(Object value) {
    // Only Java null counts as SQL null here.
    return value == null;
  }
}
