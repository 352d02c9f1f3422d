/*
 * Holds a table name and its query alias as an immutable query node; both values are fixed at
 * construction and only read afterwards.
 */
package IxroLia;

/**
 * A table as a query names it: its name and the alias it is known by in the query.
 */
public class TableReference extends QueryNode
{
	private final TableName table;
	private final String alias;

	public TableReference(TableName table, String alias)
	{
		this.table = table;
		this.alias = alias;
	}

	public TableName getTable()
	{
		return table;
	}

	/** The alias given with AS, or null. */
	public String getAlias()
	{
		return alias;
	}
}
