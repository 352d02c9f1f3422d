/*
 * Maps a table to the path of its _id column inside the collection's documents.
 */
package IxroLia;

/**
 * Reads the rows of a table of a statement. A table named "collection.field" is the child table
 * of the array field in the collection's documents ("$cmd.members": the members of the $cmd
 * result), so its columns are paths under that field; a plain collection's columns are its
 * fields. Each row is known by its _id column.
 */
class ResultDecoder
{
	public final String idColumn;

	private ResultDecoder(String idColumn)
	{
		this.idColumn = idColumn;
	}

	public static ResultDecoder of(TableReference table)
	{
		// For a plain collection idColumn is just "_id".
		return new ResultDecoder(pathOf(table, "_id"));
	}

	/** The path of the column in the collection's documents: "members._id" for "$cmd.members". */
	static String pathOf(TableReference table, String column)
	{
		String name = table.getTable().getName();
		int dot = name.indexOf('.');
		// Only the first dot splits the name: "a.b.c" gives "b.c._id", and a name without a dot
		// gives the column unchanged.
		return dot < 0 ? column : name.substring(dot + 1) + "." + column;
	}
}
