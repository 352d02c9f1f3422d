/*
 * Finds a connection setting by key in the driver's property catalogue and wraps the found record
 * as a Setting.
 */
package IxroLia;

/**
 * Looks settings up by connection-string key in DriverMetadata's catalogue.
 */
public final class SettingRegistry
{
	private SettingRegistry()
	{
	}

	/** The setting whose key matches ignoring case, or null for an unknown or null name. */
	public static Setting lookup(String name)
	{
		PropertyDescriptorSet set = DriverMetadata.getConnectionProperties();
		int record = set.find(name);
		// A negative index from find means no record matched.
		return record < 0 ? null : new Setting(set, record);
	}
}
