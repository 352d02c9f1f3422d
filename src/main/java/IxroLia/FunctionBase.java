/*
 * Lets single-value formatter functions also serve multi-valued attributes: a subclass implements
 * evaluate for one value, and evaluateAll calls it for each value in order and concatenates the
 * results.
 */
package IxroLia;

/**
 * Base of the formatter functions that work on one attribute value with string parameters.
 */
public abstract class FunctionBase implements ScalarFunction
{
	/**
	 * Evaluate the function on one attribute value.
	 *
	 * @param value The attribute value.
	 * @param params The parameters passed to the function.
	 *
	 * @return The result of the function as a String.
	 *
	 * @throws DatabaseException If the parameters are wrong for the function.
	 */
	public abstract String evaluate(String value, String[] params) throws DatabaseException;

	/**
	 * Evaluates each value in turn and joins the results, as a multi-valued attribute is written.
	 */
	@Override
	public String evaluateAll(String[] values, String[] params) throws DatabaseException
	{
		// Results are joined with no separator; values "a" and "b" with an uppercasing evaluate
		// give "AB", and an empty array gives an empty string.
		StringBuilder result = new StringBuilder();
		for (String value : values)
			result.append(evaluate(value, params));
		return result.toString();
	}
}
