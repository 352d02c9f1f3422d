/*
 * Evaluates "operand [NOT] IN (...)" for one record using SQL's three-valued logic. The list
 * values are held as the node's terms. Each is evaluated and compared with Comparison.compare
 * until one matches.
 */
package IxroLia;

import java.util.Map;

/**
 * "operand [NOT] IN (term, ...)"; its terms are the listed values.
 */
public class InCondition extends CompositeNode implements Condition
{
	private final QueryTerm operand;
	private final boolean negated;

	public InCondition(QueryTerm operand, NodeList values, boolean negated)
	{
		this.operand = operand;
		this.negated = negated;
		setTerms(values);
	}

	/**
	 * TRUE when a listed value equals the operand; unknown when none does but the operand or a
	 * listed value is null.
	 */
	@Override
	public Boolean evaluate(Map<String, ?> record) throws DatabaseException
	{
		Object value = operand.evaluate(record);
		Boolean result = Boolean.FALSE;
		// A null operand makes the result unknown, and no list value is evaluated.
		if (value == null)
			result = null;
		else
		{
			for (QueryNode term : getTerms())
			{
				Object item = ((QueryTerm)term).evaluate(record);
				// A null list value makes the result unknown for now, but the loop continues, so a
				// later match still gives TRUE.
				if (item == null)
					result = null;
				else if (Comparison.compare(value, item) == 0)
				{
					result = Boolean.TRUE;
					break;
				}
			}
		}
		// NOT flips TRUE and FALSE, while unknown stays null. For example, 3 NOT IN (1, NULL)
		// gives null, and 3 NOT IN (1, 2) gives TRUE.
		return result == null ? null : result != negated;
	}
}
