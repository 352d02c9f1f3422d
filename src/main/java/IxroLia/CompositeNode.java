/*
 * Keeps its children in a NodeList that setTerms replaces by reference, without copying.
 */
package IxroLia;

/**
 * A query node made of other nodes, its terms.
 */
public class CompositeNode extends QueryNode
{
	private NodeList terms = new NodeList();

	@Override
	public NodeList getTerms()
	{
		return terms;
	}

	@Override
	public void setTerms(NodeList terms)
	{
		this.terms = terms;
	}
}
