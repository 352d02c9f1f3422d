/*
 * Keeps the two operands of a binary node as terms 0 and 1 of the composite's list.
 */
package IxroLia;

/**
 * A composite node of exactly two sides; its terms are the left and the right node.
 */
public class BinaryNode extends CompositeNode
{
	protected BinaryNode(QueryNode left, QueryNode right)
	{
		// The order matters: getLeft reads index 0 and getRight reads index 1.
		getTerms().add(left);
		getTerms().add(right);
	}

	public QueryNode getLeft()
	{
		return getTerms().get(0);
	}

	public QueryNode getRight()
	{
		return getTerms().get(1);
	}
}
