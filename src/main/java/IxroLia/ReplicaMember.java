/*
 * Immutable record of one replica-set member; all three fields are final and set once.
 */
package IxroLia;

/**
 * A replica-set member as replSetGetStatus reports it: its _id, its "host:port" name and its role.
 */
class ReplicaMember
{
	public final String id;
	public final String name;
	public final MemberRole role;

	public ReplicaMember(String id, String name, MemberRole role)
	{
		this.id = id;
		this.name = name;
		this.role = role;
	}
}
