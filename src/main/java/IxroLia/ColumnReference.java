/*
 * A query term naming a column, built by three public constructors that fill the same four fields
 * and leave the unused ones null. evaluate first tries an exact key lookup in the record map. Only
 * then does it scan every key with PlatformUtils.matches, so the cheap lookup wins whenever the
 * case already agrees. An unknown column throws DatabaseException instead of yielding null, which
 * keeps a misspelt column apart from a SQL NULL value.
 */
package IxroLia;

import java.util.Map;

/**
 * A column: in a select list (with its table qualifier and alias), in a condition, or as the
 * target of a SET or INSERT value.
 */
public class ColumnReference extends QueryTerm
{
	private final String qualifier;
	private final String name;
	private final String alias;
	private final QueryNode value;

	public ColumnReference(String name)
	{
		this(null, name, null, null);
	}

	/** A column that a statement assigns the value to. */
	public ColumnReference(String name, QueryNode value)
	{
		this(null, name, null, value);
	}

	/** A column of a select list or condition; qualifier and alias may be null. */
	public ColumnReference(String qualifier, String name, String alias)
	{
		this(qualifier, name, alias, null);
	}

	private ColumnReference(String qualifier, String name, String alias, QueryNode value)
	{
		this.qualifier = qualifier;
		this.name = name;
		this.alias = alias;
		this.value = value;
	}

	/** The table name or alias before the column name, or null. */
	public String getQualifier()
	{
		return qualifier;
	}

	/** The column name; "*" for all columns. */
	public String getName()
	{
		return name;
	}

	/** The name given with AS, or null. */
	public String getAlias()
	{
		return alias;
	}

	/** The value assigned to the column, or null. */
	public QueryNode getValue()
	{
		return value;
	}

	/**
	 * The record's value of the column; the name is matched ignoring case, and the qualifier is
	 * not used.
	 */
	@Override
	public Object evaluate(Map<String, ?> record) throws DatabaseException
	{
		// containsKey is used instead of a null check, so a key present with a null value returns
		// null rather than falling through to the scan.
		if (record.containsKey(name))
			return record.get(name);
		for (Map.Entry<String, ?> entry : record.entrySet())
		{
			// If several keys match the name, the first in the map's iteration order wins.
			if (PlatformUtils.matches(entry.getKey(), name))
				return entry.getValue();
		}
		throw new DatabaseException("Query", MessageFormatter.format("The column '{0}' is not known.", name));
	}
}
