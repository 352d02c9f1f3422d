package IxroLia;

/**
 * A SQL function that returns the value centered in a string of specified length, padded with a fill character.
 */

public class CenterFunction extends FunctionBase implements ScalarFunction {

  /**
   * Return an RSB document describing this function.
   *
   * @return The RSB document for this function.
   */
  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | center(integer_width[, character])]'" +
      " desc='Returns the attribute value centered in a string of width specified by the first parameter." +
                   " Padding is done using the fillchar specified by the second parameter.'>" +
                   "<ns prefix='String'         name='http://www.vendor.example/formatters/string' />" +
                       "<input name='width'     desc='The total width of the output string.' required='true'/>" +
                       "<input name='character' desc='The optional character used for padding. If not specified this defaults to a space.' default=' ' />" +
                       "<output desc='The centered string.'/>" +
           "</rsb:info>";
  }

  /**
   * Evaluate an argument and return a value.
   *
   * @param base The base value.
   * @param args The value from the argument.
   *
   * @return The value of the object.
   *
   * @throws DatabaseException If no parameter was given.
   */

  @Override
  public String evaluate(String base, String[] args) throws DatabaseException {
    if (args.length < 1)
      throw new DatabaseException(PlatformUtils.getFunctionName(this), "You must set one parameter.");

    char fillChar = ' ';
    // Only the first character of the second argument is used; an empty one keeps the space.
    if (args.length > 1 && args[1].length() > 0)
      fillChar = args[1].charAt(0);

    // A value too short for the width comes back unchanged, never truncated. Width is parsed with
    // 0 as the toInt default.
    long fillSize  = PlatformUtils.toInt(args[0], 0);
    if (base.length() < fillSize) {
      long distance = fillSize - base.length();

      String halfFill  = "";
      String extraFill = "";
      for (int i=0; i<distance/2; i++)
        halfFill += fillChar;
      // For an odd gap, the extra fill character goes on the left. "ab" with width 7 and "*" gives
      // "***ab**", and width 6 gives "**ab**".
      extraFill += ((distance - (distance/2)) == distance/2)? "" : fillChar;
      base = halfFill + extraFill + base + halfFill;
    }

    return base;
  }
}
