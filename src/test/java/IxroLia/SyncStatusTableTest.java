/*
 * Checks SyncStatusTable.fetchRows against a tab-separated store file that fetch writes into a
 * temporary folder named by the connection's Location setting. Every test writes the same three
 * records and a blank line, parses its SQL, and passes the child of the statement's node and a
 * QueryContext to fetchRows. Results are compared by ReplicateId in file order. A string compared
 * with Query in the outer WHERE holds an inner SELECT, and that SELECT's WHERE clause picks the
 * records.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncStatusTableTest
{
	@TempDir
	Path location;

	private List<Row> fetch(String sql) throws Exception
	{
		// Fields are in column order. r2 has a filled tenth field (Other). r3 has only nine
		// fields, with Query and both times empty. The blank line gives no row.
		Files.write(location.resolve(SyncStatusReader.FILE_NAME), List.of(
				"r1\tsrc\tdst\tSELECT * FROM Orders\t2024-03-05T14:30:00Z\t\tOK\tdone\t42\t",
				"",
				"r2\tsrc\tdst\tSELECT * FROM Items\t2024-03-06 08:00:00\t2024-03-06T09:15:00+01:00\tFailed\ttimeout\t0\tx",
				"r3\tsrc2\tdst\t\t\t\tOK\t\t7"), StandardCharsets.UTF_8);
		ProviderConnection connection = new ProviderConnection();
		connection.applyConnectionString("Location=" + location);
		ParsedStatement statement = ParsedStatement.parse(sql);
		return new SyncStatusTable().fetchRows(connection, statement.getNode().getChild(), new QueryContext(statement));
	}

	private static List<Object> ids(List<Row> rows)
	{
		List<Object> ids = new ArrayList<Object>();
		for (Row row : rows)
			ids.add(((MapRow)row).get("ReplicateId"));
		return ids;
	}

	@Test
	void returnsOneRowPerRecord() throws Exception
	{
		List<Row> rows = fetch("SELECT * FROM sys_syncstatus");
		assertEquals(List.of("r1", "r2", "r3"), ids(rows));
		// Times come back in UTC with a +0000 offset, and an empty LastRunTime becomes null, while
		// an empty Other stays an empty string.
		assertEquals("{ReplicateId=r1, Source=src, Destination=dst, Query=SELECT * FROM Orders, "
				+ "LastModTime=2024-03-05T14:30:00+0000, LastRunTime=null, Status=OK, Info=done, AffectedRows=42, Other=}",
				rows.get(0).toString());
		assertEquals("2024-03-06T08:00:00+0000", ((MapRow)rows.get(1)).get("LastModTime"));
		// 09:15 at +01:00 is 08:15 UTC, and the zone-less 08:00:00 is read as UTC.
		assertEquals("2024-03-06T08:15:00+0000", ((MapRow)rows.get(1)).get("LastRunTime"));
		assertEquals("", ((MapRow)rows.get(2)).get("Other"));
	}

	@Test
	void keepsTheRecordsThatTheQueryCriterionAccepts() throws Exception
	{
		// Doubled quotes stand for one quote in the inner query. Status = 'OK' drops r2, which is
		// Failed.
		assertEquals(List.of("r1", "r3"), ids(fetch(
				"SELECT * FROM sys_syncstatus WHERE Query = 'SELECT * FROM x WHERE Status = ''OK''' AND Status <> 'x'")));
		// r1 passes on AffectedRows 42. r2 has 0 and a non-null Other, and r3 has 7 and no
		// LastRunTime, so AND binds tighter than OR. The literal may stand on either side of the
		// comparison, and the column may be written as a bracketed lowercase name after an alias.
		assertEquals(List.of("r1"), ids(fetch(
				"SELECT * FROM [sys_syncstatus] AS s WHERE s.Source = 'src' AND 'SELECT * FROM x WHERE AffectedRows > 10 OR "
				+ "LastRunTime > ''2024-03-06'' AND Other IS NULL' = s.[query]")));
		assertEquals(List.of("r2"), ids(fetch(
				"SELECT * FROM sys_syncstatus WHERE Query = 'SELECT * FROM x WHERE LastModTime >= ''2024-03-06'' AND Query LIKE ''%Items'''")));
	}

	@Test
	void criterionOutsideTheAndChainOrOfAnotherTableIsNoFilter() throws Exception
	{
		// A Query criterion joined by OR, one on another table's column, or an empty one filters
		// nothing.
		assertEquals(3, fetch("SELECT * FROM sys_syncstatus WHERE Query = 'SELECT * FROM x WHERE Status = ''OK''' OR Status = 'x'").size());
		assertEquals(3, fetch("SELECT * FROM sys_syncstatus s JOIN t ON s.a = t.a WHERE t.Query = 'SELECT * FROM x WHERE Status = ''OK'''").size());
		assertEquals(3, fetch("SELECT * FROM sys_syncstatus WHERE Query = ''").size());
	}

	@Test
	void badCriterionOrStoreIsAnError() throws Exception
	{
		assertThrows(DatabaseException.class, () -> fetch("SELECT * FROM sys_syncstatus WHERE Query = 'DELETE FROM x'"));
		assertThrows(DatabaseException.class, () -> fetch("SELECT * FROM sys_syncstatus WHERE Query = 'SELECT * FROM x WHERE Nope = 1'"));
		ProviderConnection noLocation = new ProviderConnection();
		// Without a Location the read throws. A Location whose file is absent gives no rows, and a
		// null node and context are accepted.
		assertThrows(DatabaseException.class, () -> new SyncStatusTable().fetchRows(noLocation, null, null));
		noLocation.applyConnectionString("Location=" + location.resolve("missing"));
		assertEquals(0, new SyncStatusTable().fetchRows(noLocation, null, null).size());
	}
}
