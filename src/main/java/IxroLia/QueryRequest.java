/*
 * Plain holder of a query's target; limit and filter are set after construction, and ResultCursor
 * reads a null filter as an empty one.
 */
package IxroLia;

import org.bson.Document;

/**
 * A query on one collection; on a command collection ($cmd) the filter is the command to run.
 * A negative limit returns a single batch.
 */
class QueryRequest
{
	public final String database;
	public final String collection;
	public final boolean isCommand;
	public int limit;
	public Document filter;

	public QueryRequest(String database, String collection, boolean isCommand)
	{
		this.database = database;
		this.collection = collection;
		this.isCommand = isCommand;
	}
}
