/*
 * One join of a FROM clause. Its type, table and ON condition are fixed by the constructor and
 * only read afterwards.
 */
package IxroLia;

/**
 * One "[INNER | LEFT | RIGHT] JOIN table ON condition" of a FROM clause.
 */
public class JoinClause
{
	private final String type;
	private final TableReference table;
	private final Condition condition;

	public JoinClause(String type, TableReference table, Condition condition)
	{
		this.type = type;
		this.table = table;
		this.condition = condition;
	}

	/** "INNER", "LEFT" or "RIGHT". */
	public String getType()
	{
		return type;
	}

	public TableReference getTable()
	{
		return table;
	}

	public Condition getCondition()
	{
		return condition;
	}
}
