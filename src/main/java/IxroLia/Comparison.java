/*
 * Evaluates a comparison of two query terms with SQL three-valued logic. Both sides are always
 * evaluated first. IS and IS NOT then look only at the left value, and any other operator yields
 * null when either side is null. Ordering goes through compare, which uses exact decimal
 * comparison when a number is involved and otherwise string order. LIKE patterns become an
 * anchored regular expression.
 */
package IxroLia;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A comparison of two terms, such as "[Id] = @_0" or "Status LIKE 'O%'".
 */
public class Comparison extends BinaryNode implements Condition
{
	private final ComparisonOperator operator;

	public Comparison(QueryTerm left, ComparisonOperator operator, QueryTerm right)
	{
		super(left, right);
		this.operator = operator;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	/**
	 * IS and IS NOT test for null; any other operator gives null (unknown) when a side is null.
	 */
	@Override
	public Boolean evaluate(Map<String, ?> record) throws DatabaseException
	{
		Object left = ((QueryTerm)getLeft()).evaluate(record);
		Object right = ((QueryTerm)getRight()).evaluate(record);
		// "x IS NULL" is true exactly when x evaluates to null.
		if (operator == ComparisonOperator.IS)
			return left == null;
		if (operator == ComparisonOperator.IS_NOT)
			return left != null;
		if (left == null || right == null)
			return null;
		switch (operator)
		{
			case LIKE:
				return like(left.toString(), right.toString());
			case NOT_LIKE:
				return !like(left.toString(), right.toString());
			case EQUAL:
				return compare(left, right) == 0;
			case NOT_EQUAL:
				return compare(left, right) != 0;
			case LESS:
				return compare(left, right) < 0;
			case LESS_EQUAL:
				return compare(left, right) <= 0;
			case GREATER:
				return compare(left, right) > 0;
			default:
				// The default branch stands for GREATER_EQUAL.
				return compare(left, right) >= 0;
		}
	}

	/**
	 * Compares as numbers when one side is a number and the other reads as one, else as text.
	 */
	static int compare(Object left, Object right)
	{
		if (left instanceof Number || right instanceof Number)
		{
			try
			{
				// BigDecimal.compareTo ignores scale, so 2 and "2.00" compare equal, and the trim
				// lets " 5" parse.
				return new BigDecimal(left.toString().trim()).compareTo(new BigDecimal(right.toString().trim()));
			}
			catch (NumberFormatException e)
			{
				// Not both numbers: compared as text below.
			}
		}
		// Text order goes by UTF-16 code units and is case-sensitive, so "10" sorts before "9"
		// here.
		return left.toString().compareTo(right.toString());
	}

	/** SQL LIKE: '%' matches any run of characters, '_' one character. */
	private static boolean like(String value, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		// Every character other than % and _ is quoted, so regex metacharacters such as '.' stay
		// literal.
		for (char c : pattern.toCharArray())
		{
			if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		// matches() must cover the whole value, and DOTALL lets '%' span line breaks: "O%" matches
		// "Open" but not "Closed".
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
