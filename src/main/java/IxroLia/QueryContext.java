/*
 * Wraps the ParsedStatement so that the readers of a system table can reach the statement being
 * run.
 */
package IxroLia;

/**
 * The query that a system table is read for.
 */
public class QueryContext
{
	private final ParsedStatement statement;

	public QueryContext(ParsedStatement statement)
	{
		this.statement = statement;
	}

	public ParsedStatement getStatement()
	{
		return statement;
	}
}
