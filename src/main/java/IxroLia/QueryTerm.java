package IxroLia;

import java.util.Map;

/**
 * A leaf of the query tree that stands for a value: a column, a literal or a parameter.
 */
public abstract class QueryTerm extends QueryNode
{
	/**
	 * The value of this term for one record (column name to value).
	 */
	public abstract Object evaluate(Map<String, ?> record) throws DatabaseException;
}
