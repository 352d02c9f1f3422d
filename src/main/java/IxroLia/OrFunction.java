/*
 * Formatter function that returns "true" when either the input value or the first parameter reads
 * as boolean true, and "false" otherwise.
 */
package IxroLia;

public class OrFunction extends FunctionBase implements ScalarFunction
{
	@Override
	public String describe()
	{
		return "<rsb:info title='[rss:attr | or(value)]' desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'><ns prefix='Math' "
				+ "            name='http://www.vendor.example/formatters/math' /><input name='value' desc='The boolean value to compare by.' required='true' /><output desc='The binary OR of the two inputs.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] parameters) throws DatabaseException
	{
		// Only parameters[0] is read; extra parameters are ignored.
		if (parameters.length < 1)
		{
			throw new DatabaseException(PlatformUtils.getFunctionName(this), "You must provide at least one parameter.");
		}

		try
		{
			// A value that fails to parse counts as false, so the parameter decides; e.g. value
			// 'maybe' with parameter 'true' gives "true".
			if (PlatformUtils.toBoolean(value, false))
				return "true";
		}
		catch (Exception xe) { }

		try
		{
			if (!PlatformUtils.toBoolean(parameters[0], false))
				return "false";

			return "true";
		}
		catch (Exception xe) { }

		return "false";
	}
}
