/*
 * Checks the property tables that every ConnectionPropertySource hands out, each a flat String
 * array read as records of 15 strings. The tests walk each table in strides of 15 and check the
 * fields by their offset from a record's start. Offset 0 is the key, 2 the type, 3 the default, 4
 * a comma list of allowed values, 5 a description, 9 a marker and 12 a condition. The same record
 * walk backs the layout check, the AuthScheme condition check and the comparison with
 * DriverMetadata's password and secret lists.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class PropertyTablesTest
{
	/**
	 * Every table the cross-table tests walk; a new source must be added here to be covered by
	 * them.
	 */
	private static final List<ConnectionPropertySource> TABLES = Arrays.asList(
			new ConnectionPropertyDefinitions(), new ConnectionPropertyDefinitions2(),
			new MongoDbConnectionProperties(), new MongoDbConnectionProperties2(),
			new MongoDbConnectionProperties3(), new MongoDbConnectionProperties4(),
			new MongoDbConnectionProperties5(), new MongoDbConnectionProperties6(),
			new MongoDbProperties(), new MongoDbProperties2(), new MongoDbProperties3(),
			new MongoDbPropertyDefinitions(), new MongoDbPropertyList());

	@Test
	void tableHandsOutFifteenStringRecords()
	{
		// 2895 strings is 193 records of 15; index 15 starts the second record, so 18, 19 and 22
		// are its offsets 3, 4 and 7.
		String[] table = new MongoDbConnectionProperties().getProperties();
		assertEquals(2895, table.length);
		assertEquals("AuthScheme", table[15]);
		assertEquals("NONE", table[18]);
		assertEquals("MONGODB-CR,SCRAM-SHA-1,SCRAM-SHA-256,PLAIN,GSSAPI,NONE", table[19]);
		assertEquals("Authentication", table[22]);
		// Two instances must not return the same array object.
		assertNotSame(table, new MongoDbConnectionProperties().getProperties());
	}

	@Test
	void lastRecordOfMongoDbConnectionProperties3IsWhole()
	{
		String[] table = new MongoDbConnectionProperties3().getProperties();
		// A length that is a multiple of 15 means the final record is not cut short; length-12 is
		// offset 3 of that last record.
		assertEquals(0, table.length % 15);
		assertEquals("ValidateStoredProcedureParameters", table[table.length - 15]);
		assertEquals("False", table[table.length - 12]);
	}

	@Test
	void everyRecordFollowsTheLayout()
	{
		List<String> types = Arrays.asList("String", "int", "boolean");
		List<String> flags = Arrays.asList("true", "false");
		List<String> markers = Arrays.asList("", "PASSWORD", "SENSITIVE");
		for (ConnectionPropertySource source : TABLES)
		{
			String name = source.getClass().getSimpleName();
			String[] table = source.getProperties();
			// A stray or missing string shifts every later record, which this catches before the
			// field checks run.
			assertEquals(0, table.length % 15, name);
			Set<String> keys = new HashSet<>();
			for (int r = 0; r < table.length; r += 15)
			{
				// Key plus table name, used as the failure message so a broken record can be
				// found.
				String at = name + " " + table[r];
				assertTrue(table[r].matches("[A-Za-z][A-Za-z0-9]*"), at);
				// Set.add returns false for a key already seen, so a duplicate key fails here.
				assertTrue(keys.add(table[r]), at);
				assertFalse(table[r + 1].isEmpty(), at);
				assertTrue(types.contains(table[r + 2]), at);
				assertTrue(flags.contains(table[r + 6]), at);
				assertTrue(flags.contains(table[r + 8]), at);
				// A description is given exactly for the listed records.
				assertEquals(table[r + 8].equals("true"), !table[r + 5].isEmpty(), at);
				assertTrue(markers.contains(table[r + 9]), at);
				// Offsets 10 and 11 hold only digits or are empty.
				assertTrue(table[r + 10].matches("[0-9]*"), at);
				assertTrue(table[r + 11].matches("[0-9]*"), at);
				assertEquals("", table[r + 13], at);
				// An int property's default is a number.
				if (table[r + 2].equals("int") && !table[r + 3].isEmpty())
					Integer.parseInt(table[r + 3]);
			}
		}
	}

	/**
	 * For User and Password, the record's offset 12 must be "AuthScheme=" followed by a list
	 * naming every value in AuthScheme's own list at offset 4.
	 */
	@Test
	void userAndPasswordApplyToEveryAuthScheme()
	{
		for (ConnectionPropertySource source : TABLES)
		{
			List<String> table = Arrays.asList(source.getProperties());
			// indexOf gives the first string equal to "AuthScheme" anywhere in the flattened
			// table, which the test takes as that record's key.
			int scheme = table.indexOf("AuthScheme");
			for (String key : Arrays.asList("User", "Password"))
			{
				String condition = table.get(table.indexOf(key) + 12);
				assertTrue(condition.startsWith("AuthScheme="), key);
				// substring(11) drops the 11 characters of "AuthScheme=", and the rest is split on
				// commas, e.g. into the six scheme names of MongoDbConnectionProperties.
				List<String> values = Arrays.asList(condition.substring(11).split(","));
				assertTrue(values.containsAll(Arrays.asList(table.get(scheme + 4).split(","))), source.getClass().getSimpleName() + " " + key);
			}
		}
	}

	@Test
	void markedKeysMatchDriverMetadataLists()
	{
		// TreeSets make the comparison ignore order and the duplicates in the lists.
		Set<String> passwords = new TreeSet<>(Arrays.asList(DriverMetadata.getPasswordProperties()));
		Set<String> secrets = new TreeSet<>(Arrays.asList(DriverMetadata.getSecretProperties()));
		for (ConnectionPropertySource source : TABLES)
		{
			String[] table = source.getProperties();
			Set<String> marked = new TreeSet<>();
			Set<String> sensitive = new TreeSet<>();
			for (int r = 0; r < table.length; r += 15)
			{
				// A record counts as either PASSWORD or SENSITIVE, never both; an empty marker
				// puts it in neither set.
				if (table[r + 9].equals("PASSWORD"))
					marked.add(table[r]);
				else if (table[r + 9].equals("SENSITIVE"))
					sensitive.add(table[r]);
			}
			// Each table must mark exactly the keys DriverMetadata lists, no more and no fewer.
			assertEquals(passwords, marked, source.getClass().getSimpleName());
			assertEquals(secrets, sensitive, source.getClass().getSimpleName());
		}
	}
}
