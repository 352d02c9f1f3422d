/*
 * Splits at the first '=', so a value may itself contain '='; both parts are trimmed. Without '='
 * the value is null, which makes the setting a query.
 */
package IxroLia;

/**
 * One setting of a component: "name=value" sets it, "name" alone asks for its value. Names
 * ignore case.
 */
public class ConfigSetting {
	private final String name;

	private final String value;

	public ConfigSetting(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// "name=" gives an empty value, not null, so it sets rather than queries.
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	/** Whether this is the setting of the given name. */
	public boolean hasName(String settingName) {
		return name.equalsIgnoreCase(settingName);
	}

	/** Whether the value is asked for rather than set. */
	public boolean isQuery() {
		return value == null;
	}

	/** The value as a boolean. */
	public boolean getBoolean() {
		return PlatformUtils.toBoolean(value, false);
	}

	/** The value as it was given. */
	public String getValue() {
		return value;
	}
}
