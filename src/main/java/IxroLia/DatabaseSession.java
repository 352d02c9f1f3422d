/*
 * Declares no abstract methods; the default getSettings builds a new empty ConnectionSettings on
 * every call.
 */
package IxroLia;

/**
 * A session handed out by a ReplicaSetProvider.
 */
public interface DatabaseSession
{
	/** The settings the session was opened with; a session that keeps none has empty settings. */
	default ConnectionSettings getSettings()
	{
		return new ConnectionSettings();
	}
}
