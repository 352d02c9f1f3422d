/*
 * Runs the request in the constructor and then flattens the result: collect follows the mapping's
 * table path through each document and turns every document at the end of the path into a row.
 * hasNext and get then step through those rows in memory.
 */
package IxroLia;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

/**
 * The rows of one request. The request runs when the cursor is made (a command on $cmd, else a
 * find with the filter and limit), so a server that refuses it fails here. Each element of the
 * mapping's child table is one row. hasNext() moves to the next row and tells whether there is
 * one; get(i) reads column i of that row.
 */
class ResultCursor
{
	private final ArrayList<Document> rows = new ArrayList<Document>();
	private final ColumnMapping mapping;
	private int current = -1;

	public ResultCursor(ServerConnection connection, QueryRequest request, ColumnMapping mapping) throws DatabaseException
	{
		this.mapping = mapping;
		MongoDatabase database = connection.getDatabase(request.database);
		List<Document> documents = new ArrayList<Document>();
		try
		{
			if(request.isCommand)
				documents.add(database.runCommand(request.filter));
			else
				database.getCollection(request.collection)
						.find(request.filter != null ? request.filter : new Document())
						.limit(request.limit)
						.into(documents);
		}
		catch(MongoException e)
		{
			throw new DatabaseException("Connection", PlatformUtils.describe(e), e);
		}

		String path = mapping.getTablePath();
		// An empty path makes each result document a row itself; the path "members" makes each
		// element of the members array a row.
		String[] names = path.isEmpty() ? new String[0] : PlatformUtils.split(path, ".");
		for(Document document : documents)
			collect(document, names, 0);
	}

	/**
	 * A missing field, or a value that is neither a document nor a list, yields no row.
	 */
	private void collect(Object value, String[] names, int index)
	{
		if(value instanceof List)
		{
			// Lists are flattened at every level without using up a path name, so arrays of arrays
			// still reach their documents.
			for(Object item : (List<?>)value)
				collect(item, names, index);
		}
		else if(value instanceof Document)
		{
			if(index == names.length)
				this.rows.add((Document)value);
			else
				collect(((Document)value).get(names[index]), names, index + 1);
		}
	}

	public boolean hasNext() throws DatabaseException
	{
		// current stops at rows.size(), so calls after the end keep returning false.
		if(this.current < this.rows.size())
			this.current++;
		return this.current < this.rows.size();
	}

	public Object get(int column) throws DatabaseException
	{
		// Calling get before the first hasNext, or after hasNext has returned false, throws.
		if(this.current < 0 || this.current >= this.rows.size())
			throw new DatabaseException("Connection", "There is no current row.");
		return this.rows.get(this.current).get(this.mapping.getField(column));
	}

	public void close()
	{
		this.rows.clear();
		this.current = -1;
	}
}
