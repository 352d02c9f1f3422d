/*
 * Static-only holder with a private constructor. Since each call builds a fresh Document, one
 * caller's changes never reach another.
 */
package IxroLia;

import org.bson.Document;

/**
 * Names and documents the driver uses when it talks to the server.
 */
final class DriverConstants
{
	public static final String ADMIN_DATABASE = "admin";
	public static final String COMMAND_COLLECTION = "$cmd";

	private DriverConstants()
	{
	}

	/** The command run on admin.$cmd to read the replica-set members; a new document each call. */
	public static Document replicaStatusCommand()
	{
		return new Document("replSetGetStatus", 1);
	}
}
