package IxroLia;

/**
 * A session handed out by a ReplicaSetProvider.
 */
public interface DatabaseSession
{
}
