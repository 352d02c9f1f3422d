/*
 * Parses a connection string into settings, builds a new SourceConnection from them and records
 * the process-wide FIPS flag.
 */
package IxroLia;

/**
 * A connection of the data provider, configured from a connection string. UseFIPSCompliantAPI
 * holds for the whole process, so it is kept beyond the instance that applied it. It wraps the
 * SourceConnection that the system tables read through.
 */
public class ProviderConnection implements DataConnection
{
	/**
	 * Static and volatile, so every instance and every thread sees the last value set.
	 */
	private static volatile boolean fipsCompliant;

	private SourceConnection connection = new SourceConnection(new ConnectionSettings());

	public void applyConnectionString(String connectionString)
	{
		ConnectionSettings settings = ConnectionSettings.parse(connectionString);
		String fips = settings.getProperty("UseFIPSCompliantAPI");
		// Only a string that names the property changes the flag, and any value other than true,
		// yes or 1 clears it.
		if (fips != null)
			fipsCompliant = PlatformUtils.toBoolean(fips, false);
		connection = new SourceConnection(settings);
	}

	/** The source connection, with the settings of the last connection string applied. */
	public SourceConnection getConnection()
	{
		return connection;
	}

	/** True once a connection string set UseFIPSCompliantAPI=true. */
	public static boolean isFipsCompliant()
	{
		return fipsCompliant;
	}
}
