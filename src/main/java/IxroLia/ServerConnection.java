/*
 * Opens and holds a MongoDB client bound to a single server address, for use with one default
 * database. open() replaces any earlier client, applies the timeout and the optional credential,
 * and keeps the client only after a ping succeeds. getDatabase needs an open client, and
 * useDatabase changes the database it falls back to.
 */
package IxroLia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;

/**
 * A connection to one MongoDB server (no replica-set discovery: the member is chosen by the
 * caller). open() connects and runs ping, so a server that does not answer fails there; the
 * Timeout property (seconds, default 60) bounds the wait. User, Password and AuthDatabase (the
 * database when unset) give the credential.
 */
class ServerConnection
{
	private String databaseName;
	private final ConnectionSettings settings;
	private final MutableAddress address;
	private final String entryName;
	private MongoClient client;

	public ServerConnection(String databaseName, ConnectionSettings settings, MutableAddress address, String entryName)
	{
		this.databaseName = databaseName;
		this.settings = settings;
		this.address = address;
		this.entryName = entryName;
	}

	public void open() throws Exception
	{
		// Closing first means a failed open leaves no client, so isOpen is then false.
		this.close();
		// One value in seconds bounds both server selection and the socket connect.
		int timeout = PlatformUtils.toInt(this.settings.getProperty("Timeout"), 60);
		MongoClientSettings.Builder builder = MongoClientSettings.builder()
				.applyToClusterSettings(b -> b
						.hosts(Collections.singletonList(new com.mongodb.ServerAddress(this.address.host, this.address.port)))
						.mode(ClusterConnectionMode.SINGLE)
						.serverSelectionTimeout(timeout, TimeUnit.SECONDS))
				.applyToSocketSettings(b -> b.connectTimeout(timeout, TimeUnit.SECONDS));
		String user = this.settings.getProperty("User");
		// Without a User no credential is set; with one, an unset Password is sent as empty.
		if(!PlatformUtils.isEmpty(user))
		{
			String password = PlatformUtils.defaultIfEmpty(this.settings.getProperty("Password"), "");
			// With neither AuthDatabase nor a database name set, the user authenticates against
			// the admin database.
			String source = PlatformUtils.defaultIfEmpty(this.settings.getProperty("AuthDatabase"),
					PlatformUtils.defaultIfEmpty(this.databaseName, DriverConstants.ADMIN_DATABASE));
			builder.credential(MongoCredential.createCredential(user, source, password.toCharArray()));
		}

		MongoClient opened = MongoClients.create(builder.build());
		try
		{
			// The ping makes the client reach the server now, so an unreachable server throws here
			// rather than on the first query.
			opened.getDatabase(DriverConstants.ADMIN_DATABASE).runCommand(new Document("ping", 1));
		}
		catch(RuntimeException e)
		{
			// The new client is closed before rethrowing so it holds no resources, and the field
			// keeps its null.
			opened.close();
			throw e;
		}
		this.client = opened;
		this.log(MessageFormatter.format("Connected to {0}:{1}.", this.address.host, this.address.port + ""), 2);
	}

	public boolean isOpen()
	{
		return this.client != null;
	}

	public void close()
	{
		if(this.client != null)
		{
			this.client.close();
			this.client = null;
		}
	}

	public MutableAddress getAddress()
	{
		return this.address;
	}

	public void useDatabase(String name)
	{
		this.databaseName = name;
	}

	/** The named database, or the one in use when name is null. */
	MongoDatabase getDatabase(String name) throws DatabaseException
	{
		if(this.client == null)
			throw new DatabaseException("Connection", "The connection is not open.");
		return this.client.getDatabase(name != null ? name : this.databaseName);
	}

	/**
	 * Appends the message to the Logfile when one is set and the level (0 error, 1 info,
	 * 2 verbose) is within Verbosity (default 1).
	 */
	public void log(String message, int level)
	{
		String logfile = this.settings.getProperty("Logfile");
		// Example: with Verbosity unset, so 1, a level-2 message such as the connect notice is
		// dropped.
		if(PlatformUtils.isEmpty(logfile) || level > PlatformUtils.toInt(this.settings.getProperty("Verbosity"), 1))
			return;
		try
		{
			// Each call opens the file, creating it if needed, appends one UTF-8 line prefixed
			// with the entry name, and closes it.
			Files.write(Paths.get(logfile),
					("[" + this.entryName + "] " + message + PlatformUtils.LINE_SEPARATOR).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch(Exception ignored)
		{
			// logging never stops the connection
		}
	}
}
