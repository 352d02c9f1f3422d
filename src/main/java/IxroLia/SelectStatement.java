/*
 * Holds a parsed SELECT: the select list is kept as the node's terms, and the FROM table, its
 * joins and the optional WHERE condition are fields read by RowFormat and the system tables.
 */
package IxroLia;

import java.util.List;

/**
 * A SELECT statement. Its terms are the select list (ColumnReference, Literal or
 * ParameterReference items); its child is the table of the FROM clause.
 */
public class SelectStatement extends CompositeNode
{
	private final TableReference from;
	private final List<JoinClause> joins;
	private final Condition where;

	public SelectStatement(NodeList columns, TableReference from, List<JoinClause> joins, Condition where)
	{
		setTerms(columns);
		this.from = from;
		this.joins = joins;
		this.where = where;
	}

	/** The first table of the FROM clause. */
	public TableReference getChild()
	{
		return from;
	}

	/** The tables joined to it, in order. */
	public List<JoinClause> getJoins()
	{
		return joins;
	}

	/** The WHERE condition, or null. */
	public Condition getWhere()
	{
		return where;
	}
}
