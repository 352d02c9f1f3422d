package IxroLia;

/**
 * A function that a formatter or a SQL statement calls by name. Every function is described and
 * evaluated the same way, whatever its base.
 */
public interface ScalarFunction
{
	/**
	 * Return an RSB document describing this function.
	 *
	 * @return The RSB document for this function.
	 */
	String describe();

	/**
	 * Evaluate the function over the values of an attribute and return the result.
	 *
	 * @param values The attribute values; a single-valued attribute gives one entry.
	 * @param params The parameters passed to the function.
	 *
	 * @return The result of the function as a String.
	 *
	 * @throws DatabaseException If the parameters are wrong for the function.
	 */
	String evaluateAll(String[] values, String[] params) throws DatabaseException;
}
