/*
 * Keeps a list of named connection entries and hands out one cached server connection per entry,
 * choosing which replica member to connect to from a read preference. Callers register an entry,
 * then call acquire or acquireWithPreference. Selection probes the entry's seed servers in order,
 * reads replica status from the first one that answers and picks a member by role. The chosen host
 * and port are written back into the entry's address, so later calls reuse the open connection
 * unless the selected member changes. One lock object guards the entry list, and closeAll and
 * unregister close connections and drop entries.
 */
package IxroLia;

import java.util.ArrayList;

final class ConnectionRegistry
{
	/**
	 * Entries stay in insertion order; register adds a name only when find returns null under the
	 * lock, so a name added through register appears at most once.
	 */
	private final ArrayList<ConnectionEntry> entries = new ArrayList<ConnectionEntry>();
	/**
	 * Guards entries and member selection; find takes it again from inside held blocks, which
	 * works because Java monitors are reentrant.
	 */
	private Object lock = new Object();
	
	public void register(String name, ConnectionSettings settings)
	{
		synchronized(this.lock)
		{
			ConnectionEntry entry = this.find(name);
			if(entry != null)
				return;

			entry = ConnectionEntry.create(name, settings);
			this.entries.add(entry);
		}
	}

	/**
	 * Returns the entry's existing connection only if it is still open, and fails rather than
	 * reopening it; only when no connection exists does it turn the stored preference text into a
	 * ReadPreference and run member selection.
	 */
	public ServerConnection acquire(String name) throws Exception
	{
		ConnectionEntry entry = this.find(name);

		if(entry.connection != null)
		{
			if(entry.connection.isOpen() == false)
				throw new Exception("The connection is not open.");
			return entry.connection;
		}

		ReadPreference preference = parseReadPreference(entry.address.preference);
		return this.acquireWithPreference(name, preference);
	}

	/**
	 * Selects a member under the lock, then compares it with the cached connection: the same
	 * member reuses or reopens that connection, while a different one closes it so a new
	 * connection is opened.
	 */
	public ServerConnection acquireWithPreference(String name, ReadPreference preference) throws Exception
	{
		ConnectionEntry entry = null;
		ServerAddress address = null;

		synchronized(this.lock)
		{
			entry = this.find(name);
			address = selectMember(entry, preference);
		}

		if(entry.connection != null)
		{
			// Is the address the same?
			boolean changed = 
					!PlatformUtils.matches(
							entry.connection.getAddress().host, 
							address.host) ||
					(entry.connection.getAddress().port != address.port);
					
			// Hosts are compared through PlatformUtils.matches and ports exactly, e.g. cached
			// host1:27017 against selected host1:27018 counts as changed.
			if(changed == false)
			{
				if(entry.connection.isOpen() == false)
					entry.connection.open();
				return entry.connection;
			}
			else
			{
				entry.connection.close();
				entry.connection = null;
			}
		}

		// The entry address is updated in place before the connection is built from it, so the
		// Primary fallback in selectMember later returns the member chosen last.
		entry.address.host = address.host;
		entry.address.port = address.port;
		ServerConnection connection = new ServerConnection(
				entry.getDatabaseName(),
				entry.settings,
				entry.address,
				name);

		// The connection is stored only after open succeeds; if open throws, the entry holds no
		// connection and the next call selects again.
		connection.open();
		entry.connection = connection;
		return entry.connection;
	}

	/**
	 * Clears each entry's seeds and closes its connection before emptying the list, so entries
	 * still held by callers keep no servers or connection.
	 */
	public void closeAll()
	{
		synchronized(this.lock)
		{
			for(ConnectionEntry entry : this.entries)
			{
				entry.servers.clear();
				if(entry.connection != null)
				{
					entry.connection.close();
					entry.connection = null;
				}
			}
			this.entries.clear();
		}
	}

	/**
	 * An unknown name is ignored; the removed entry's connection is closed but its reference is
	 * left on the entry.
	 */
	public void unregister(String name)
	{
		synchronized(this.lock)
		{
			ConnectionEntry entry = this.find(name);
			if(null == entry)
				return;
	
			this.entries.remove(entry);
			entry.servers.clear();
			if(entry.connection != null)
				entry.connection.close();
		}
	}

	/**
	 * Linear search using PlatformUtils.matches; returns null when no entry matches.
	 */
	public ConnectionEntry find(String name)
	{
		synchronized(this.lock)
		{
			for(ConnectionEntry entry : this.entries)
				if(PlatformUtils.matches(entry.name,name))
					return entry;
			return null;
		}
	}
	
	/**
	 * With one seed its address is returned directly; otherwise seeds are tried in order until one
	 * opens and yields a status cursor, whose rows become primary and secondary members chosen by
	 * preference.
	 */
	private ServerAddress selectMember(ConnectionEntry entry, ReadPreference preference) throws Exception
	{
		// a single server needs no replica lookup.
		if(1 == entry.servers.size())
		{
			return new ServerAddress(entry.servers.get(0).address.host, entry.servers.get(0).address.port);
		}

		QueryRequest request = null;
		ParsedStatement statement = null;
		ResultCursor cursor = null;			
		ServerConnection connection = null;
		
		int index = 0;
		// index lives outside the loop so afterwards it names the seed that answered, or equals
		// the seed count when all failed.
		for(index = 0;index<entry.servers.size();index++)
		{
			SeedEntry server = entry.servers.get(index);
			connection = new ServerConnection(
					entry.getDatabaseName(), 
					entry.settings,
					server.address, 
					entry.name);
			
			try
			{
				connection.open();
				
				connection.useDatabase(DriverConstants.ADMIN_DATABASE);
				
				// Setup SQL =>
				//
				// 	SELECT m._id, m.name, m.stateStr
				// 	FROM [$cmd.members] AS m
				// 	JOIN [$cmd] AS b ON a.P_id = b._id
				//
				request = new QueryRequest(
						DriverConstants.ADMIN_DATABASE, 
						DriverConstants.COMMAND_COLLECTION, 
						true);

				request.limit = -1;
				request.filter = DriverConstants.replicaStatusCommand();
				statement = ParsedStatement.parse("SELECT m._id, m.name, m.stateStr, FROM [$cmd.members] AS m JOIN [$cmd] AS b ON a.P_id = b._id");
				
				RowFormat format = RowFormat.of(statement.getNode());
				ResultDecoder decoder = ResultDecoder.of(statement.getNode().getChild());
				ColumnMapping mapping = new ColumnMapping(
						connection.getAddress(),
						decoder.idColumn,
						format.nameColumn,
						format.stateColumn);

				cursor = new ResultCursor(connection, request, mapping);
				// Stop at the first seed that answers; connection and cursor now both refer to it.
				break;
			}
			catch(Exception exception)
			{
				connection.log(MessageFormatter.format("Failed to get replica status from {0}:{1}, {2}.",
						connection.getAddress().host, 
						connection.getAddress().port,
						PlatformUtils.describe(exception)),0);
				// A failed seed is logged and closed, and the loop moves on to the next.
				connection.close();
				connection = null;
			}
		}
		
		// When every seed failed, the fallbacks below use the first seed.
		if(index >= entry.servers.size())
			index = 0;
		
		// No seed answered: Primary keeps the entry's current address and every other preference
		// takes the first seed.
		if(null == cursor)
		{
			if(preference == ReadPreference.Primary)
				return new ServerAddress(
						entry.address.host, 
						entry.address.port);
			else
			{
				return new ServerAddress(
						entry.servers.get(index).address.host, 
						entry.servers.get(index).address.port);
			}
		}

		connection.log(MessageFormatter.format("Get replica status from {0}:{1}.", 
				connection.getAddress().host, 
				connection.getAddress().port + ""), 2);

		ArrayList<ReplicaMember> list = new ArrayList<ReplicaMember>();
		
		try
		{
			// Only rows whose stateStr matches Primary or Secondary become members; other states
			// are logged and dropped.
			while(cursor.hasNext())
			{
				String xid = cursor.get(0).toString();
				String name = (String)cursor.get(1);
				String state = (String)cursor.get(2);

				connection.log(
						MessageFormatter.format(
								"Replica member status, _id '{0}', name '{1}', stateStr '{2}'.", 
								xid,
								name,
								state),
								2);
				
				if(PlatformUtils.matches("Primary", state))
				{
					list.add(new ReplicaMember(
							xid, 
							name, 
							MemberRole.PRIMARY));
				}
				else if(PlatformUtils.matches("Secondary", state))
				{
					list.add(new ReplicaMember(
							xid, 
							name, 
							MemberRole.SECONDARY));
				}
			}
		}
		catch(DatabaseException exception)
		{
			// A read error stops collecting but keeps members gathered so far; the cursor and
			// connection are still closed below.
			connection.log(PlatformUtils.describe(exception),0);
		}

		cursor.close();
		connection.close();

		// If no member fits, the fallback mirrors the no-answer case but uses the seed that
		// answered; a Secondary preference with no secondary throws here instead.
		ServerAddress address = selectMemberByPreference(list, preference);
		if(null == address)
		{
			MutableAddress fallback = preference == ReadPreference.Primary
					? entry.address
					: entry.servers.get(index).address;
			address = new ServerAddress(
					fallback.host, 
					fallback.port);
		}
		else
		{
			connection.log(MessageFormatter.format("Replica selected member, {0}:{1}.", 
				address.host, 
				address.port + ""), 2);
		}
		
		return address;
	}
	
	/**
	 * Primary and Secondary look for one role only, PrimaryPreferred and Nearest try primary then
	 * secondary, and SecondaryPreferred the reverse; only Secondary throws, and the rest return
	 * null when nothing is found.
	 */
	private static ServerAddress selectMemberByPreference(
			ArrayList<ReplicaMember> list, 
			ReadPreference preference) throws Exception
	{
		ServerAddress address = null;
		
		switch(preference)
		{
		case Primary:
			address = selectMemberByRole(list, MemberRole.PRIMARY);
			break;
		case Secondary:
			address = selectMemberByRole(list, MemberRole.SECONDARY);
			if(address == null)
				throw new Exception("No secondary members of the replica set could be found.");
			break;
			
		case PrimaryPreferred:
		case Nearest:
			address = selectMemberByRole(list, MemberRole.PRIMARY);
			if(address == null)
				address = selectMemberByRole(list, MemberRole.SECONDARY);
			break;

		case SecondaryPreferred:
			address = selectMemberByRole(list, MemberRole.SECONDARY);
			if(address == null)
				address = selectMemberByRole(list, MemberRole.PRIMARY);
			break;
		}
		
		return address;
	}
	
	/**
	 * Returns the first member with the role, splitting its name at ':'; e.g. 'db2:27018' gives
	 * host db2 and port 27018.
	 */
	private static ServerAddress selectMemberByRole(
			ArrayList<ReplicaMember> list, 
			MemberRole role) throws DatabaseException
	{
		ServerAddress address = null;
			
		for(ReplicaMember member : list)
		{
			if(role == member.role)
			{
				String[] values = PlatformUtils.split(member.name, ":");
				// the port falls back to 27017,
				// the MongoDB default port number.
				address = new ServerAddress(
						values[0], 
						PlatformUtils.toInt(values[1], 27017));
				break;
			}
		}
	
		return address;
	}
	
	/**
	 * Null or unrecognised text gives Primary.
	 */
	private static ReadPreference parseReadPreference(String raw)
	{
		if(PlatformUtils.matches("Primary", raw))
			return ReadPreference.Primary;
		if(PlatformUtils.matches("Secondary", raw))
			return ReadPreference.Secondary;
		if(PlatformUtils.matches("PrimaryPreferred", raw))
			return ReadPreference.PrimaryPreferred;
		if(PlatformUtils.matches("SecondaryPreferred", raw))
			return ReadPreference.SecondaryPreferred;
		if(PlatformUtils.matches("Nearest", raw))
			return ReadPreference.Nearest;
		
		return ReadPreference.Primary;
	}
}
