/*
 * Scalar function that rounds a numeric attribute value to the number of decimal places given by
 * the first parameter, defaulting to 2, and describes itself in markup.
 */
package IxroLia;

public class RoundFunction extends FunctionBase implements ScalarFunction {

	@Override
	public String describe() {
		StringBuilder desc = new StringBuilder();
		desc.append("<rsb:info title='[rss:attr | ").append(PlatformUtils.getFunctionName(this));
		desc.append("([integer_value])]'");
		desc.append(" ");
		desc.append(
				"desc='Returns the numeric attribute value rounded to the number of decimal places specified by the parameter.'>");
		desc.append("<ns prefix='Math'             name='http://www.vendor.example/formatters/math' />");
		desc.append(
				"<input name='value' desc='The optional number of decimal places. Default is 2.' default='2' />");
		desc.append("<output desc='Result of rounding the attribute value to the specified number of decimal places.'/>");
		desc.append("</rsb:info>");
		return desc.toString();
	}

	@Override
	public String evaluate(String value, String[] params) throws DatabaseException {
		// Scales by 10^digits, rounds with Math.round, then scales back. For example, '3.14159'
		// with 2 gives 314.159, then 314, then 3.14. With digits -1, 1234 becomes 123.4, then 123,
		// then 1230.
		int digits = 2;
		if (params != null && params.length > 0) {
			digits = PlatformUtils.toInt(params[0], 2);
		}
		return PlatformUtils
				.formatDouble(Math.round(PlatformUtils.parseDouble(value, 0.0d) * Math.pow(10, digits))
						/ Math.pow(10, digits));
	}
}
