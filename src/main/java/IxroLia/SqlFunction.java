/*
 * Adapts SQL scalar functions to ScalarFunction: a subclass implements evaluate, and evaluateAll
 * passes only the parameters on, so the values argument never changes the result.
 */
package IxroLia;

/**
 * Base of the SQL scalar functions, which take their parameters only and no attribute value.
 */
public abstract class SqlFunction implements ScalarFunction
{
	/**
	 * Evaluate the function on its parameters.
	 *
	 * @param params The parameters for the function.
	 *
	 * @return The return value of the function.
	 *
	 * @throws DatabaseException If the parameters are wrong for the function.
	 */
	public abstract String evaluate(String[] params) throws DatabaseException;

	/**
	 * A SQL function reads no attribute value, so the values are not used.
	 */
	@Override
	public String evaluateAll(String[] values, String[] params) throws DatabaseException
	{
		return evaluate(params);
	}
}
