/*
 * Builds a data-source entry from its settings: Server with Port is seeded first, then each
 * ReplicaSet member, and the first seed becomes the starting address. That address is a separate
 * MutableAddress carrying ReadPreference, while the seeds carry none.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * A named data source of the ConnectionRegistry: its settings, its seed list (Server and Port
 * first, then each "host:port" of ReplicaSet), the address in use with the stored ReadPreference,
 * and at most one open connection.
 */
class ConnectionEntry
{
	public String name;
	public ConnectionSettings settings;
	public MutableAddress address;
	public ArrayList<SeedEntry> servers = new ArrayList<SeedEntry>();
	public ServerConnection connection;

	public static ConnectionEntry create(String name, ConnectionSettings settings)
	{
		ConnectionEntry entry = new ConnectionEntry();
		entry.name = name;
		entry.settings = settings;

		int port = PlatformUtils.toInt(settings.getProperty("Port"), 27017);
		if(!PlatformUtils.isEmpty(settings.getProperty("Server")))
			entry.addSeed(settings.getProperty("Server").trim(), port);
		for(String member : PlatformUtils.split(settings.getProperty("ReplicaSet"), true, ","))
		{
			if(PlatformUtils.isEmpty(member))
				continue;
			String[] values = PlatformUtils.split(member, true, ":");
			// A member without ":port" gets 27017, not the Port setting: Server=a, Port=27018,
			// ReplicaSet="a:27018,b" seeds a:27018 and b:27017, and addSeed drops the repeated
			// a:27018.
			entry.addSeed(values[0], values.length > 1 ? PlatformUtils.toInt(values[1], 27017) : 27017);
		}

		// The entry's own address is a separate object: it is overwritten with the chosen member.
		SeedEntry first = entry.servers.isEmpty() ? null : entry.servers.get(0);
		// With no seeds at all the host is null and the port is Port, or 27017 when Port is not
		// set.
		entry.address = new MutableAddress(
				first == null ? null : first.address.host,
				first == null ? port : first.address.port,
				settings.getProperty("ReadPreference"));
		return entry;
	}

	public String getDatabaseName()
	{
		return this.settings.getProperty("Database");
	}

	/** A server already in the list is not added twice. */
	private void addSeed(String host, int port)
	{
		for(SeedEntry seed : this.servers)
			if(PlatformUtils.matches(seed.address.host, host) && seed.address.port == port)
				return;
		this.servers.add(new SeedEntry(new MutableAddress(host, port, null)));
	}
}
