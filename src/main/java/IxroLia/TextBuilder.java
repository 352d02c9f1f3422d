/*
 * Accumulates formatted text in one StringBuilder: format starts over, and appendFormat adds to
 * the end.
 */
package IxroLia;

/**
 * Builds text from String.format patterns.
 */
public class TextBuilder
{
	private StringBuilder text = new StringBuilder();

	/** Replaces the text with the formatted pattern. */
	public void format(String pattern, Object... args)
	{
		// The text is cleared before formatting, so a pattern that String.format rejects leaves
		// the text empty.
		text.setLength(0);
		appendFormat(pattern, args);
	}

	public void appendFormat(String pattern, Object... args)
	{
		text.append(String.format(pattern, args));
	}

	public String getText()
	{
		return text.toString();
	}
}
