/*
 * AND or OR of two conditions under SQL three-valued logic, where null means unknown. The left
 * side is evaluated first. The right side is skipped when the left already decides the result.
 * Otherwise any unknown makes the result unknown.
 */
package IxroLia;

import java.util.Map;

/**
 * Two conditions joined by AND or OR, evaluated with SQL's three-valued logic.
 */
public class LogicalCondition extends BinaryNode implements Condition
{
	private final LogicalOperator operator;

	public LogicalCondition(Condition left, LogicalOperator operator, Condition right)
	{
		super((QueryNode)left, (QueryNode)right);
		this.operator = operator;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	@Override
	public Boolean evaluate(Map<String, ?> record) throws DatabaseException
	{
		Boolean left = ((Condition)getLeft()).evaluate(record);
		// FALSE decides an AND and TRUE an OR without the right side.
		Boolean decisive = operator == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
		// Short-circuit: for example, FALSE AND x returns FALSE without evaluating x.
		if (decisive.equals(left))
			return decisive;
		Boolean right = ((Condition)getRight()).evaluate(record);
		if (decisive.equals(right))
			return decisive;
		// Neither side decides the result, so one unknown side makes it unknown: TRUE AND null
		// gives null.
		if (left == null || right == null)
			return null;
		// Both sides hold the non-deciding value: TRUE AND TRUE gives TRUE, FALSE OR FALSE gives
		// FALSE.
		return !decisive;
	}
}
