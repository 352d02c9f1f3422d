/*
 * Provider that also hands out a database session, which can fail with a DatabaseException.
 */
package IxroLia;

public interface ReplicaSetProvider extends Provider
{
	public DatabaseSession getSession() throws DatabaseException;
}
