/*
 * Tests ListRewritingVisitor, which replaces the literal values in IN lists with parameters named
 * @_0, @_1 and so on, each keeping its value. Only lists that the visit reaches through composite
 * conditions are rewritten, and the numbering carries on across visits of the same visitor. A
 * rewritten filter must still evaluate records correctly.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ListRewritingVisitorTest
{
	/**
	 * Renders each term as name=value for a parameter, or as the column name otherwise. Any other
	 * term type, such as a Literal, would fail the cast, so this is only called on lists that hold
	 * no literals.
	 */
	private static String names(NodeList terms)
	{
		StringBuilder text = new StringBuilder();
		for (QueryNode term : terms)
		{
			if (term instanceof ParameterReference)
				text.append(((ParameterReference)term).getName()).append('=').append(((ParameterReference)term).getValue());
			else
				text.append(((ColumnReference)term).getName());
			text.append(' ');
		}
		return text.toString().trim();
	}

	@Test
	void rewritesListTermsIntoParametersAcrossVisits() throws Exception
	{
		SelectStatement select = ParsedStatement.parse(
				"SELECT a FROM t WHERE (a IN (1, b, 'x') OR c IN ('y')) AND NOT d IN (2)").getNode();
		LogicalCondition where = (LogicalCondition)select.getWhere();
		InCondition first = (InCondition)((LogicalCondition)where.getLeft()).getLeft();
		QueryNode b = first.getTerms().get(1);
		// The error list starts empty and is not checked by these tests.
		ListRewritingVisitor visitor = new ListRewritingVisitor(null, new ArrayList<Exception>());

		visitor.visit((QueryNode)where, new VisitContext());
		// Literals are numbered in visit order. The column reference b sits between them, keeps
		// its place and takes no number.
		assertEquals("@_0=1 b @_1=x", names(first.getTerms()));
		assertSame(b, first.getTerms().get(1));
		InCondition second = (InCondition)((LogicalCondition)where.getLeft()).getRight();
		assertEquals("@_2=y", names(second.getTerms()));
		// NOT is no composite node, so the list under it is left alone.
		InCondition underNot = (InCondition)((NotCondition)where.getRight()).getCondition();
		assertEquals(new BigDecimal(2), ((Literal)underNot.getTerms().get(0)).getValue());

		// The same visitor numbers on; the filter still finds the values.
		visitor.visit(underNot, new VisitContext());
		assertEquals("@_3=2", names(underNot.getTerms()));
		FilterExpression filter = ParsedStatement.parse("SELECT a FROM t WHERE a IN (1)").getFilter();
		// A null VisitContext is accepted here.
		visitor.visit((QueryNode)filter.getCondition(), null);
		assertEquals("@_4=1", names(((InCondition)filter.getCondition()).getTerms()));
		// The parameter that replaced the literal still holds 1, so the record with a = 1 passes
		// the filter.
		assertTrue(filter.test(java.util.Map.of("a", 1)));
	}

	@Test
	void leavesOtherNodesAsTheyAre() throws Exception
	{
		ListRewritingVisitor visitor = new ListRewritingVisitor(null, new ArrayList<Exception>());
		Literal literal = new Literal("x");
		visitor.visit(literal, new VisitContext());
		// The literal is visited both on its own and inside a comparison. Neither is an IN list,
		// so both must stay untouched.
		Comparison comparison = new Comparison(new ColumnReference("a"), ComparisonOperator.EQUAL, literal);
		visitor.visit(comparison, new VisitContext());
		assertSame(literal, comparison.getRight());
		// An IN list whose only term is a null literal keeps that literal, so null values are not
		// turned into parameters.
		InCondition nulls = new InCondition(new ColumnReference("a"), new NodeList(), false);
		nulls.getTerms().add(new Literal(null));
		visitor.visit(nulls, new VisitContext());
		assertTrue(nulls.getTerms().get(0) instanceof Literal);
	}
}
