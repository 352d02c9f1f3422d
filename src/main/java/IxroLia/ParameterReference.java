/*
 * Stands for a named parameter in a query; evaluating it returns the value given at construction
 * and ignores the record.
 */
package IxroLia;

import java.util.Map;

/**
 * A named parameter such as "@_0"; the name includes the "@". A parameter made from a literal
 * carries that literal's value.
 */
public class ParameterReference extends QueryTerm
{
	private final String name;
	private final Object value;
	/**
	 * Tells a parameter bound to null apart from one with no value at all, since value is null in
	 * both cases.
	 */
	private final boolean bound;

	public ParameterReference(String name)
	{
		this.name = name;
		this.value = null;
		this.bound = false;
	}

	public ParameterReference(String name, Object value)
	{
		this.name = name;
		this.value = value;
		this.bound = true;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public Object evaluate(Map<String, ?> record) throws DatabaseException
	{
		// Only the one-argument constructor leaves a parameter unbound, and the parser uses it for
		// every @name token.
		if (!bound)
			throw new DatabaseException("Query", MessageFormatter.format("The parameter {0} has no value.", name));
		return value;
	}
}
