package IxroLia;

/**
 * A session handed out by a ReplicaSetProvider.
 */
public interface DatabaseSession
{
	/** The settings the session was opened with. */
	ConnectionSettings getSettings();
}
