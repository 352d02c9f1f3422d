package IxroLia;

/**
 * This class implements a functional version of pi().
 */

public class PiFunction extends SqlFunction implements ScalarFunction {

  /**
   * Return a function description document.
   *
   * @return The function description document
   */

  @Override
  public String describe() {
    return "<rsb:info title='PI ( )' desc='Returns the constant value of pi.'>" +
      "<ns prefix='SqlMath'        name='http://www.vendor.example/formatters/string' />" +
                 "<output desc='The constant value of pi.' xs:type='double'/>" +
    "</rsb:info>";
  }

  /**
   * Evaluate the pi function without parameters.
   *
   * @param params The parameters for the function.
   *
   * @return The return value of the function.
   *
   * @throws DatabaseException if called with parameters.
   */

  @Override
  public String evaluate(String[] params) throws DatabaseException {
    // Any parameter is an error; params must not be null.
    if (params.length != 0)
      throw ErrorMessages.createException("LOG", "No parameters are accepted.");
    // Returns the double's string form, "3.141592653589793".
    return Double.toString(Math.PI);
  }
}
