/*
 * Scalar formatter function: evaluate returns the base64-decoded text of the attribute value, or
 * an empty string when the value is empty, and describe returns its markup description.
 */
package IxroLia;

public class Base64DecodeFunction extends FunctionBase implements ScalarFunction {

	@Override
	public String describe() {
		// @formatter:off
		return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to a base 64 decoded string.'>" +
				"<ns prefix='String'         name='http://www.vendor.example/formatters/string' />" +
				"<output desc='The result of base 64 decoding.'/>" +
				"</rsb:info>";
		// @formatter:on
	}

	@Override
	public String evaluate(String value, String[] params) throws DatabaseException {
		if (PlatformUtils.isEmpty(value))
			return "";
		return PlatformUtils.decodeBase64(value);
	}
}
