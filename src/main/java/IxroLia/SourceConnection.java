/*
 * Wraps the settings of a connection to the data source and hands them back as its context.
 */
package IxroLia;

/**
 * The connection to the data source under a ProviderConnection; its context is the connection's
 * settings.
 */
public class SourceConnection
{
	private final ConnectionSettings settings;

	public SourceConnection(ConnectionSettings settings)
	{
		this.settings = settings;
	}

	public ConnectionSettings getContext()
	{
		return settings;
	}
}
