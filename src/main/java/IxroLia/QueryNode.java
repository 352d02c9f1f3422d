/*
 * Base class whose optional members throw UnsupportedOperationException by default; the node kinds
 * that hold terms, a table or columns override them.
 */
package IxroLia;

/**
 * The root of the query tree: statements, conditions and terms. The list and table members are
 * answered only by the node kinds that hold them; the others reject them.
 */
public abstract class QueryNode
{
	/** The terms of a composite node. */
	public NodeList getTerms()
	{
		// The message names the concrete class, so a call on the wrong kind of node reports which
		// kind it was.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no terms.");
	}

	public void setTerms(NodeList terms)
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no terms.");
	}

	/** The target table of a statement. */
	public void setTable(TableName table)
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no table.");
	}

	/** The column list of a statement. */
	public void setColumns(NodeList columns)
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no columns.");
	}
}
