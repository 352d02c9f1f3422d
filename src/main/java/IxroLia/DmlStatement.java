/*
 * Holds the target table, the column list and the condition as plain mutable fields, with setTable
 * and setColumns overriding QueryNode. The column list starts empty, not null, while where starts
 * null.
 */
package IxroLia;

/**
 * A statement that changes a table: its target table, the columns it sets (ColumnReference
 * nodes with their values) and its WHERE condition.
 */
public abstract class DmlStatement extends QueryNode
{
	private TableName table;
	private NodeList columns = new NodeList();
	private Condition where;

	protected DmlStatement(TableName table)
	{
		this.table = table;
	}

	public TableName getTable()
	{
		return table;
	}

	@Override
	public void setTable(TableName table)
	{
		this.table = table;
	}

	public NodeList getColumns()
	{
		return columns;
	}

	@Override
	public void setColumns(NodeList columns)
	{
		this.columns = columns;
	}

	/** The WHERE condition, or null for every row. */
	public Condition getWhere()
	{
		return where;
	}

	public void setWhere(Condition where)
	{
		this.where = where;
	}
}
