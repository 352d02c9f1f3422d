/*
 * Checks how RangeQuery builds a bracket-quoted SQL statement from a table name and lists of
 * before and after ColumnValues. Every value becomes a numbered @_n parameter rather than text in
 * the SQL. The statement kind follows from which lists are filled and from the upsert flag.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class RangeQueryTest
{
	/**
	 * Arrays are name/value pairs; before values are typed VARCHAR (12) and after values INTEGER
	 * (4), so the parameter dump shows which list a value came from.
	 */
	private static RangeQuery query(String[] before, String[] after)
	{
		RangeQuery query = new RangeQuery();
		query.table = "Orders";
		for (int i = 0; i < before.length; i += 2)
			query.beforeValues.add(new ColumnValue(before[i], before[i + 1], Types.VARCHAR));
		for (int i = 0; i < after.length; i += 2)
			query.afterValues.add(new ColumnValue(after[i], after[i + 1], Types.INTEGER));
		return query;
	}

	/**
	 * Renders each parameter as name=value:type, with type the java.sql.Types number.
	 */
	private static String parameters(RangeQuery query)
	{
		StringBuilder text = new StringBuilder();
		for (ColumnValue parameter : query.parameters)
			text.append(parameter.name).append('=').append(parameter.value).append(':').append(parameter.type).append(' ');
		return text.toString().trim();
	}

	@Test
	void updatesChangedColumnsOfTheMatchingRows() throws Exception
	{
		// Name is equal in both images, so only Qty is set; the WHERE still matches on every
		// before column.
		RangeQuery query = query(new String[] { "Id", "\"7\"", "Name", "a" }, new String[] { "Qty", "5", "Name", "a" });
		assertEquals("UPDATE [Orders] SET [Qty] = @_0 WHERE [Id] = @_1 AND [Name] = @_2", query.build());
		// SET parameters are numbered first; the quotes around "7" are stripped from the value.
		assertEquals("_0=5:4 _1=7:12 _2=a:12", parameters(query));
	}

	@Test
	void deletesWhenThereIsNoAfterImage() throws Exception
	{
		// Unlike "7", an empty quoted value keeps its quotes, as the parameter dump shows.
		RangeQuery query = query(new String[] { "Id", "7", "Region", "EU", "Name", "\"\"" }, new String[0]);
		assertEquals("DELETE FROM [Orders] WHERE [Id] = @_0 AND [Region] = @_1 AND [Name] = @_2", query.build());
		assertEquals("_0=7:12 _1=EU:12 _2=\"\":12", parameters(query));
	}

	@Test
	void insertsWhenThereIsNoBeforeImage() throws Exception
	{
		RangeQuery query = query(new String[0], new String[] { "Id", "1", "Name", "\"b\"" });
		assertEquals("INSERT INTO [Orders] ([Id], [Name]) VALUES (@_0, @_1)", query.build());
		assertEquals("_0=1:4 _1=b:4", parameters(query));
	}

	@Test
	void upsertsWhenUpsertIsSetIgnoringTheBeforeImage() throws Exception
	{
		// The value's quote and semicolon appear only in the parameter, never in the SQL text.
		RangeQuery query = query(new String[] { "Id", "1" }, new String[] { "Name", "x'; DROP TABLE t" });
		query.upsert = true;
		assertEquals("UPSERT INTO [Orders] ([Name]) VALUES (@_0)", query.build());
		assertEquals("_0=x'; DROP TABLE t:4", parameters(query));
	}

	@Test
	void qualifiedNameLeavesOutEmptyParts() throws Exception
	{
		// With qualified set, only non-empty catalog and schema parts are written.
		RangeQuery query = query(new String[] { "Id", "7" }, new String[0]);
		query.qualified = true;
		query.catalog = "db";
		assertEquals("DELETE FROM [db].[Orders] WHERE [Id] = @_0", query.build());
		query = query(new String[] { "Id", "7" }, new String[0]);
		query.qualified = true;
		query.schema = "dbo";
		// A "]" inside a name is doubled so the bracket quoting is not closed early.
		query.table = "Ord]ers";
		assertEquals("DELETE FROM [dbo].[Ord]]ers] WHERE [Id] = @_0", query.build());
	}

	@Test
	void rejectsAnEmptyStatement()
	{
		Exception error = assertThrows(Exception.class, () -> query(new String[0], new String[0]).build());
		assertEquals("Unable to execute command: either 'after' or 'before' must be present.", error.getMessage());
		// Equal before and after images leave nothing to update, and build throws
		// DatabaseException.
		RangeQuery unchanged = query(new String[] { "Id", "7" }, new String[] { "Id", "7" });
		assertThrows(DatabaseException.class, unchanged::build);
	}
}
