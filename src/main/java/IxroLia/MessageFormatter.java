/*
 * Substitutes indexed placeholders in a single scan of the pattern, copying characters and
 * replacing each valid {n} with the matching argument. The translator overloads first look up the
 * pattern in the MESSAGE category.
 */
package IxroLia;

/**
 * Fills "{n}" placeholders with the n-th argument. Plain replacement: apostrophes stay as they
 * are and numbers print without grouping (27017, not 27,017).
 */
public final class MessageFormatter
{
	public static final String MESSAGE_CATEGORY = "MESSAGE";

	private MessageFormatter()
	{
	}

	public static String format(String pattern, Object... args)
	{
		// With no arguments the pattern is returned untouched, so a lone {0} stays as text.
		if (pattern == null || args == null || args.length == 0)
			return pattern;
		StringBuilder out = new StringBuilder(pattern.length() + 16);
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i + 1) : -1;
			// Needs at least one character between the braces; {} and anything that is not a
			// usable index are copied as they are, and the scan resumes just after the '{'.
			if (close > i + 1)
			{
				String digits = pattern.substring(i + 1, close);
				// Fewer than six digits keeps parseInt within int range; format("{0} of {2}", 5)
				// gives "5 of {2}" because index 2 is out of range.
				if (digits.chars().allMatch(Character::isDigit) && digits.length() < 6)
				{
					int n = Integer.parseInt(digits);
					if (n < args.length)
					{
						out.append(String.valueOf(args[n]));
						i = close + 1;
						continue;
					}
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	public static String format(MessageTranslator translator, String pattern, Object[] args)
	{
		// Placeholders are filled after translating, so a translation must keep them.
		return format(translator.translate(MESSAGE_CATEGORY, pattern), args);
	}

	public static DatabaseException createException(MessageTranslator translator, String category, String pattern,
			Object[] args)
	{
		return new DatabaseException(category, format(translator, pattern, args));
	}
}
