package IxroLia;

/**
 * A connection of the data provider, configured from a connection string. UseFIPSCompliantAPI
 * holds for the whole process, so it is kept beyond the instance that applied it.
 */
public class ProviderConnection
{
	private static volatile boolean fipsCompliant;

	public void applyConnectionString(String connectionString)
	{
		ConnectionSettings settings = ConnectionSettings.parse(connectionString);
		String fips = settings.getProperty("UseFIPSCompliantAPI");
		if (fips != null)
			fipsCompliant = PlatformUtils.toBoolean(fips, false);
	}

	/** True once a connection string set UseFIPSCompliantAPI=true. */
	public static boolean isFipsCompliant()
	{
		return fipsCompliant;
	}
}
