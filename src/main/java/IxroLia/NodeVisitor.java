/*
 * Base class for passes that walk query nodes with a context.
 */
package IxroLia;

import java.util.List;

/**
 * A pass over a query tree. Visitors can be chained to a parent, and collect the errors of a
 * pass in a shared list.
 */
public abstract class NodeVisitor
{
	protected final NodeVisitor parent;
	/**
	 * Stored by reference, so visitors given the same list add their errors to one collection.
	 */
	protected final List<Exception> exceptions;

	protected NodeVisitor(NodeVisitor parent, List<Exception> exceptions)
	{
		this.parent = parent;
		this.exceptions = exceptions;
	}

	public abstract void visit(QueryNode node, VisitContext context) throws Exception;
}
