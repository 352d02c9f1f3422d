/*
 * Tests the static tables of DriverMetadata. These cover product-info lookups by case-insensitive
 * key, the answers given without a license, the connection property catalogue held in a
 * PropertyDescriptorSet, the supported-feature list, the operator array, the setting lookup and
 * the FIPS switch. The catalogue test walks every record and checks each column against a fixed
 * layout, including conditions that must point back into the catalogue itself.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DriverMetadataTest
{
	@Test
	void productInfoKeysIgnoreCase()
	{
		assertEquals("21.0.7930.0", DriverMetadata.getProductInfo("version"));
		assertEquals("21.0.7930.0", DriverMetadata.getProductInfo("VERSION"));
		assertEquals("MongoDB", DriverMetadata.getProductInfo("Datasource"));
		// A known key can map to an empty string, while an unknown key gives null.
		assertEquals("", DriverMetadata.getProductInfo("AppCfg"));
		assertEquals("%APPDATA%\\Vendorco\\MongoDB Data Provider\\Schema",
				DriverMetadata.getProductInfo("DefaultLocation"));
		assertNotNull(DriverMetadata.getProductInfo("Location"));
		assertNull(DriverMetadata.getProductInfo("bogus"));
		// A null key gives null instead of throwing.
		assertNull(DriverMetadata.getProductInfo(null));
	}

	@Test
	void licensingAnswersUnlicensed()
	{
		// Without a license there is no SNO value and NodeId is empty, but getTelemetry still
		// returns an object.
		assertNull(DriverMetadata.getProductInfo("SNO"));
		assertEquals("Not licensed.", DriverMetadata.getProductInfo("License"));
		assertEquals("", DriverMetadata.getProductInfo("NodeId"));
		assertNotNull(DriverMetadata.getTelemetry());
	}

	@Test
	void catalogueHoldsEightyRecordsOfFourteenStrings()
	{
		PropertyDescriptorSet set = DriverMetadata.getConnectionProperties();
		assertEquals(80, set.size());
		assertEquals("Auth Scheme", set.get(0, 0));
		assertEquals("MONGODB-CR,SCRAM-SHA-1,SCRAM-SHA-256,PLAIN,GSSAPI,NONE", set.get(0, 3));
		assertEquals("NONE", set.get(0, 4));
		// Column 0 holds the display name with spaces, such as Auth Scheme, while the KEY column
		// holds the compact key, AuthScheme.
		assertEquals("AuthScheme", set.get(0, PropertyDescriptorSet.KEY));
		assertEquals("UseFindAPI", set.get(79, PropertyDescriptorSet.KEY));
		// find ignores case (port locates Port) and returns a record index that get accepts. An
		// unknown key gives -1.
		assertEquals("27017", set.get(set.find("port"), 4));
		assertEquals(-1, set.find("NoSuchKey"));
	}

	@Test
	void catalogueRecordsFollowTheirLayout()
	{
		PropertyDescriptorSet set = DriverMetadata.getConnectionProperties();
		List<String> types = Arrays.asList("String", "Boolean", "Integer");
		Set<String> required = new HashSet<>(Arrays.asList("Server", "Port", "User", "Password", "Database"));
		Set<String> keys = new HashSet<>();
		for (int i = 0; i < set.size(); i++)
		{
			// Column 10 must be unique across all 80 records, and it labels every failure message.
			String key = set.get(i, 10);
			assertTrue(keys.add(key), key);
			assertFalse(set.get(i, 0).isEmpty(), key);
			assertFalse(set.get(i, 1).isEmpty(), key);
			assertTrue(types.contains(set.get(i, 2)), key);
			// Column 6 is the text true exactly for the five required keys and false for every
			// other key.
			assertEquals(Boolean.toString(required.contains(key)), set.get(i, 6), key);
			assertEquals("", set.get(i, 7), key);
			assertEquals("false", set.get(i, 8), key);
			String marker = set.get(i, 9);
			if (marker.equals("PASSWORD"))
				assertTrue(Arrays.asList(DriverMetadata.getPasswordProperties()).contains(key), key);
			else if (marker.equals("SENSITIVE"))
				assertTrue(Arrays.asList(DriverMetadata.getSecretProperties()).contains(key), key);
			else
				assertEquals("", marker, key);
			// A condition names another key of the catalogue, and values among those it allows.
			String condition = set.get(i, 13);
			// A condition has the form Key=v1,v2, split at the first equals sign. A condition
			// without one would make substring throw. Each value passes if it is NotEmpty, if it
			// appears in column 3 of the named record, or if that column is empty.
			if (!condition.isEmpty())
			{
				int on = set.find(condition.substring(0, condition.indexOf('=')));
				assertTrue(on >= 0, key);
				List<String> allowed = Arrays.asList(set.get(on, 3).split(","));
				for (String value : condition.substring(condition.indexOf('=') + 1).split(","))
					assertTrue(set.get(on, 3).isEmpty() || value.equals("NotEmpty") || allowed.contains(value), key);
			}
		}
	}

	@Test
	void featuresAndOperators()
	{
		String features = DriverMetadata.getSupportedFeatures();
		// The list ends with a comma, and split drops the trailing empty string, so 23 pieces
		// means 23 feature names.
		assertTrue(features.endsWith(","));
		assertEquals(23, features.split(",").length);
		String[] ops = DriverMetadata.getSqlOperators();
		assertEquals(Arrays.asList("=", ">", "<", ">=", "<=", "<>", "!=", "LIKE", "IN", "NOT IN", "AND", "OR"),
				Arrays.asList(ops));
		// Every call returns the same array instance.
		assertSame(ops, DriverMetadata.getSqlOperators());
	}

	@Test
	void settingLookedUpByNameFromTheCatalogue()
	{
		// lookupSetting matches the name without case and returns a Setting whose columns are read
		// with the catalogue's column indices.
		Setting timeout = DriverMetadata.lookupSetting("timeout");
		assertEquals("Timeout", timeout.get(PropertyDescriptorSet.KEY));
		assertEquals("Integer", timeout.get(2));
		assertNull(DriverMetadata.lookupSetting("NoSuchSetting"));
		assertNull(DriverMetadata.lookupSetting(null));
	}

	@Test
	void fipsModeOutlivesTheCall()
	{
		// The switch is set through DriverMetadata and read back through the static
		// isFipsCompliant of ProviderConnection, so it is process-wide state.
		DriverMetadata.enableFipsCompliance();
		assertTrue(ProviderConnection.isFipsCompliant());
	}
}
