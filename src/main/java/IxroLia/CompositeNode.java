package IxroLia;

/**
 * A query node made of other nodes, its terms.
 */
public class CompositeNode extends QueryNode
{
	private NodeList2 terms = new NodeList2();

	@Override
	public NodeList2 getTerms()
	{
		return terms;
	}

	@Override
	public void setTerms(NodeList2 terms)
	{
		this.terms = terms;
	}
}
