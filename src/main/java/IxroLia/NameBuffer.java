/*
 * Wraps a StringBuilder so that one buffer can be cleared and refilled while names are built and
 * compared.
 */
package IxroLia;

/**
 * A reusable buffer for building and comparing node names.
 */
class NameBuffer
{
  private final StringBuilder text = new StringBuilder();

  public void clear()
  {
    this.text.setLength(0);
  }

  public void assign(String value)
  {
    clear();
    append(value);
  }

  public void append(String value)
  {
    this.text.append(value);
  }

  public int length()
  {
    return this.text.length();
  }

  public String getValue()
  {
    return this.text.toString();
  }

  public boolean endsWith(String suffix)
  {
    // Builds a new String from the buffer on each call.
    return getValue().endsWith(suffix);
  }

  /**
   * True when the buffer holds exactly the given text.
   */
  public boolean equals(String value)
  {
    // An overload, not Object.equals; it applies only where the argument's static type is String.
    return getValue().equals(value);
  }
}
