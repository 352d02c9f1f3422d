/*
 * A query constant. evaluate returns the stored value for every record, with null standing for SQL
 * NULL.
 */
package IxroLia;

import java.util.Map;

/**
 * A constant of the query text: a string, a number (BigDecimal) or NULL (a null value).
 */
public class Literal extends QueryTerm
{
	private final Object value;

	public Literal(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public Object evaluate(Map<String, ?> record)
	{
		// The record is ignored.
		return value;
	}
}
