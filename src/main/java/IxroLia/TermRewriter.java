/*
 * Turns a non-null literal into a named parameter that carries its value, numbering the names from
 * the shared RewriteState.
 */
package IxroLia;

/**
 * Rewrites one term of a list: a non-null literal becomes a parameter ("@_0", "@_1", ...) that
 * carries its value, so values are bound rather than written into the text. Any other term is
 * returned as it is.
 */
public class TermRewriter
{
	private TermRewriter()
	{
	}

	/**
	 * @param prefix The parameter name prefix, or null for "@_".
	 * @return The term itself when nothing changes, else the new term.
	 */
	public static QueryNode rewrite(QueryTerm term, String prefix, RewriteState state)
	{
		if (!(term instanceof Literal) || ((Literal)term).getValue() == null)
			return term;
		// With a null prefix and nextParameter giving 0, the name is "@_0"; with prefix "@p" and
		// 3, it is "@p3".
		return new ParameterReference((prefix == null ? "@_" : prefix) + state.nextParameter(), ((Literal)term).getValue());
	}
}
