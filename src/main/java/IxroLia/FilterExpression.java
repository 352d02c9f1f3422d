package IxroLia;

import java.util.Map;

/**
 * A WHERE clause that can be tested against a record (column name to value).
 */
public class FilterExpression
{
	private final Condition condition;

	public FilterExpression(Condition condition)
	{
		this.condition = condition;
	}

	public Condition getCondition()
	{
		return condition;
	}

	/**
	 * True when the condition is TRUE for the record; FALSE and unknown (a null compared) reject
	 * it, as in SQL.
	 */
	public boolean test(Map<String, ?> record) throws DatabaseException
	{
		return Boolean.TRUE.equals(condition.evaluate(record));
	}
}
