/*
 * Tests ParsedStatement, which parses a single SELECT, with optional joins and a WHERE clause,
 * into a node tree. From the WHERE clause it builds a filter that tests records held as
 * column-name maps. Unsupported syntax makes parse throw DatabaseException. The filter uses SQL
 * three-valued logic: a comparison with null is unknown, and an unknown result counts as false at
 * the end.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParsedStatementTest
{
	/**
	 * Takes alternating keys and values. A HashMap is used because it accepts the null value given
	 * for Info. An odd argument count would run past the end of the array.
	 */
	private static Map<String, Object> record(Object... pairs)
	{
		Map<String, Object> record = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			record.put((String)pairs[i], pairs[i + 1]);
		return record;
	}

	private static boolean accepts(String where, Map<String, Object> record) throws Exception
	{
		// Wraps the condition in a fixed SELECT and tests the record against the resulting filter.
		return ParsedStatement.parse("SELECT * FROM t WHERE " + where).getFilter().test(record);
	}

	@Test
	void parsesTheReplicaStatusStatement() throws Exception
	{
		// The statement of ConnectionRegistry, as written there (comma before FROM, alias a unknown).
		ParsedStatement statement = ParsedStatement.parse(
				"SELECT m._id, m.name, m.stateStr, FROM [$cmd.members] AS m JOIN [$cmd] AS b ON a.P_id = b._id");
		// A trailing comma before FROM is accepted, a bracketed name that contains a dot stays one
		// table name with no schema, and a join with no type is INNER. The ON clause's unknown
		// alias "a" is not checked at parse time.
		SelectStatement node = statement.getNode();
		assertEquals(3, node.getTerms().size());
		ColumnReference state = (ColumnReference)node.getTerms().get(2);
		assertEquals("m", state.getQualifier());
		assertEquals("stateStr", state.getName());
		assertEquals("$cmd.members", node.getChild().getTable().getName());
		assertNull(node.getChild().getTable().getSchema());
		assertEquals("m", node.getChild().getAlias());
		JoinClause join = node.getJoins().get(0);
		assertEquals("INNER", join.getType());
		assertEquals("$cmd", join.getTable().getTable().getName());
		Comparison on = (Comparison)join.getCondition();
		assertEquals("P_id", ((ColumnReference)on.getLeft()).getName());
		// The statement has no WHERE, so there is no filter: getFilter returns null, not a filter
		// that accepts everything.
		assertNull(statement.getFilter());
	}

	@Test
	void acceptsNamesAliasesJoinsAndValues() throws Exception
	{
		// Brackets with "]]" inside unescape to "]" ("Orders] 1"), doubled double quotes unescape
		// to one quote, an alias may come with or without AS, a three-part table name fills
		// catalog, schema and name, and a trailing semicolon is allowed.
		SelectStatement node = ParsedStatement.parse(
				"select [Order Id] AS id, \"x\"\"y\" z, o.*, 'text', -1.5, @p FROM db.dbo.[Orders]] 1] o "
				+ "LEFT OUTER JOIN c ON o.c = c.id RIGHT JOIN d ON d.x = 1 WHERE o.q IN (1, 2) AND o.n IS NOT NULL;").getNode();
		ColumnReference first = (ColumnReference)node.getTerms().get(0);
		assertEquals("Order Id", first.getName());
		assertEquals("id", first.getAlias());
		assertEquals("x\"y", ((ColumnReference)node.getTerms().get(1)).getName());
		assertEquals("z", ((ColumnReference)node.getTerms().get(1)).getAlias());
		assertEquals("*", ((ColumnReference)node.getTerms().get(2)).getName());
		assertEquals("o", ((ColumnReference)node.getTerms().get(2)).getQualifier());
		assertEquals("text", ((Literal)node.getTerms().get(3)).getValue());
		assertEquals(new BigDecimal("-1.5"), ((Literal)node.getTerms().get(4)).getValue());
		assertEquals("@p", ((ParameterReference)node.getTerms().get(5)).getName());
		TableName table = node.getChild().getTable();
		assertEquals("db", table.getCatalog());
		assertEquals("dbo", table.getSchema());
		assertEquals("Orders] 1", table.getName());
		// "LEFT OUTER JOIN" is stored as type "LEFT".
		assertEquals("LEFT", node.getJoins().get(0).getType());
		assertEquals("RIGHT", node.getJoins().get(1).getType());
		assertTrue(node.getWhere() instanceof LogicalCondition);
	}

	@Test
	void rejectsInvalidStatements()
	{
		// Each entry must throw, among them function calls, ORDER BY, a four-part table name, an
		// alias on a literal, and tokens after a complete condition.
		String[] invalid = {
				"",
				"DELETE FROM t",
				"SELECT a",
				"SELECT FROM t",
				"SELECT a FROM",
				"SELECT a FROM t WHERE",
				"SELECT a FROM t WHERE a",
				"SELECT a FROM t WHERE a = 'open",
				"SELECT [a FROM t",
				"SELECT a FROM t JOIN u",
				"SELECT count(*) FROM t",
				"SELECT a FROM t ORDER BY a",
				"SELECT a FROM t WHERE a NOT = 1",
				"SELECT a FROM t WHERE a = 1 ?",
				"SELECT a FROM a.b.c.d",
				"SELECT 'x' AS y FROM t" };
		for (String sql : invalid)
			assertThrows(DatabaseException.class, () -> ParsedStatement.parse(sql), sql);
	}

	@Test
	void filterTestsRecords() throws Exception
	{
		Map<String, Object> ok = record("Status", "OK", "AffectedRows", 42, "Info", null);
		// Column names are matched without regard to case: "status" finds "Status".
		assertTrue(accepts("status = 'OK' AND AffectedRows > 40", ok));
		assertFalse(accepts("Status = 'OK' AND AffectedRows >= 43", ok));
		assertTrue(accepts("Status = 'Failed' OR NOT (AffectedRows <> 42)", ok));
		// 42 equals '42.0' because the values are compared as numbers. String comparison is
		// case-sensitive, so 'OK' != 'ok' holds.
		assertTrue(accepts("AffectedRows = '42.0' AND Status != 'ok'", ok));
		// "_" matches one character and "%" any run, so 'O_' matches "OK".
		assertTrue(accepts("Status LIKE 'O_' AND Status NOT LIKE '%x%'", ok));
		assertTrue(accepts("AffectedRows IN (1, 42) AND Status NOT IN ('A', 'B')", ok));
		assertTrue(accepts("Info IS NULL AND Status IS NOT NULL", ok));
	}

	@Test
	void filterTreatsUnknownAsFalse() throws Exception
	{
		Map<String, Object> ok = record("Status", "OK", "Info", null);
		// A comparison with the null Info is unknown, and NOT of unknown stays unknown, so both
		// records are rejected.
		assertFalse(accepts("Info = 'x'", ok));
		assertFalse(accepts("NOT (Info = 'x')", ok));
		// OR with a true side is true, even when the other side is unknown.
		assertTrue(accepts("Info = 'x' OR Status = 'OK'", ok));
		// A NULL in a NOT IN list makes every non-matching value unknown, so the record is
		// rejected.
		assertFalse(accepts("Status NOT IN ('A', NULL)", ok));
		// An unknown column and an unbound parameter throw, rather than counting as false.
		assertThrows(DatabaseException.class, () -> accepts("Missing = 1", ok));
		assertThrows(DatabaseException.class, () -> accepts("Status = @p", ok));
	}
}
