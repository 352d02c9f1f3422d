package IxroLia;

/**
 * SQL function for determining if a given year is a leap year or not.
 */


public class LeapYearFunction extends FunctionBase implements ScalarFunction {

  /**
   * Return an RSB document describing this function.
   *
   * @return The RSB document for this function.
   */

  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | " + PlatformUtils.getFunctionName(this) + "([ifleap][, ifnotleap])]'" +
      " desc='Returns true (or ifleap) if the 4-digit year represented by the attribute value is a leap year, false (or ifnotleap) otherwise.'>" +
           "<ns prefix='Date'           name='http://www.vendor.example/formatters/date' />" +
               "<input name='ifleap'    desc='The optional value returned if the attribute value is a leap year.' default='true'  />" +
               "<input name='ifnotleap' desc='The optional value returned if the attribute value is not a leap year.' default='false' />" +
               "<output desc='True (or ifleap) if the year is leap. False (or ifnotleap) otherwise.' />" +
    "</rsb:info>";
  }

  /**
   * Evaluate this function and return the result.
   *
   * @param baseValue The value of the attribute passed to the function.
   * @param params The parameters passed to the function.
   *
   * @return The result of the function as a String.
   *
   * @throws DatabaseException If a data provider error occurred.
   */

  @Override
  public String evaluate(String baseValue, String[] params) throws DatabaseException {
    // Missing parameters fall back to the strings "true" and "false".
    String trueValue  = (params != null && params.length > 0)? params[0] : "true";
    String falseValue = (params != null && params.length > 1)? params[1] : "false";

    // A null or empty value returns falseValue without parsing.
    if (PlatformUtils.isEmpty(baseValue))
      return falseValue;

    // The value is read as a year number, with 1 passed to toInt as the default.
    return DateValue.isLeapYear(PlatformUtils.toInt(baseValue, 1))? trueValue : falseValue;
  }
}
