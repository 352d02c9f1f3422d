/*
 * Walks a query tree, recursing into both sides of binary nodes and passing each term of other
 * composite nodes through TermRewriter, with one RewriteState shared across the whole walk. A term
 * is replaced only when the rewriter returns a different object; non-composite nodes are left as
 * they are.
 */
package IxroLia;

import java.util.List;

final class ListRewritingVisitor extends NodeVisitor
{
	private final RewriteState state = new RewriteState();

	public ListRewritingVisitor(NodeVisitor parent,List<Exception> exceptions)
	{
		super(parent, exceptions);
	}

	@Override
	public void visit(QueryNode node, VisitContext context) throws Exception
	{
		if(!(node instanceof CompositeNode))
			return;
		
		if(node instanceof BinaryNode)
		{
			this.visit(((BinaryNode)node).getLeft(), context);
			this.visit(((BinaryNode)node).getRight(), context);
		}
		else
		{
			NodeList list = node.getTerms();

			for(int i = 0; i < list.size(); i++)
			{
				QueryTerm oldTerm = (QueryTerm)node.getTerms().get(i);
				QueryTerm newTerm = (QueryTerm)TermRewriter.rewrite(oldTerm, null, this.state);
				if(oldTerm != newTerm)
					list.set(i, newTerm);
			}
			
			node.setTerms(list);			
		}
	}
}
