/*
 * Parses a semicolon-separated string into a case-insensitive map. Pairs that lack '=' or start
 * with it are skipped, and a null string gives empty settings.
 */
package IxroLia;

import java.util.Map;
import java.util.TreeMap;

/**
 * Connection properties by name; names ignore case. Read from a connection string of the form
 * "Key=Value;Key=Value".
 */
public class ConnectionSettings
{
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public static ConnectionSettings parse(String connectionString)
	{
		ConnectionSettings settings = new ConnectionSettings();
		if (connectionString != null)
		{
			for (String pair : connectionString.split(";"))
			{
				int eq = pair.indexOf('=');
				// Keys ignore case, so a later duplicate wins: after "Port=1;port=2",
				// getProperty("Port") returns "2".
				if (eq > 0)
					settings.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return settings;
	}

	/** The value of the property, or null when it is not set. */
	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
