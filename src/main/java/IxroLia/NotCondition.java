/*
 * Negates the result of the wrapped condition.
 */
package IxroLia;

import java.util.Map;

/**
 * NOT of a condition; unknown stays unknown.
 */
public class NotCondition extends QueryNode implements Condition
{
	private final Condition condition;

	public NotCondition(Condition condition)
	{
		this.condition = condition;
	}

	public Condition getCondition()
	{
		return condition;
	}

	@Override
	public Boolean evaluate(Map<String, ?> record) throws DatabaseException
	{
		Boolean value = condition.evaluate(record);
		// Three-valued logic: true becomes false, false becomes true, and null stays null.
		return value == null ? null : !value;
	}
}
