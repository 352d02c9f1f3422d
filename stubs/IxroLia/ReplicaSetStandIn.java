// Stand-in for a MongoDB replica set on mongo-java-server; see the class comment.
package IxroLia;

import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB replica set (no MongoDB server can be had here): starts one in-memory
 * mongo-java-server per member on 127.0.0.1 and answers replSetGetStatus on admin with those
 * members, the first PRIMARY and the others SECONDARY. Everything else is mongo-java-server's.
 * Run: ReplicaSetStandIn port [port ...] (0 picks a free port); it prints the members and runs
 * until stopped. Tests start it in-process with start(...).
 */
public class ReplicaSetStandIn
{
	private final List<MongoServer> servers = new ArrayList<MongoServer>();
	private final List<Document> members = new ArrayList<Document>();

	public static void main(String[] args)
	{
		int[] ports = new int[args.length];
		for(int i = 0; i < args.length; i++)
			ports[i] = Integer.parseInt(args[i]);
		ReplicaSetStandIn set = start(ports);
		Runtime.getRuntime().addShutdownHook(new Thread(set::stop));
		for(int i = 0; i < ports.length; i++)
			System.out.println(set.members.get(i).get("name") + " " + set.members.get(i).get("stateStr"));
	}

	/** Starts one member per port on 127.0.0.1; 0 picks a free port. */
	public static ReplicaSetStandIn start(int... ports)
	{
		ReplicaSetStandIn set = new ReplicaSetStandIn();
		for(int i = 0; i < ports.length; i++)
		{
			// Each member has its own MemoryBackend, so writes to the primary never reach the
			// secondaries, unlike in a real replica set.
			MongoServer server = new MongoServer(set.new MemberBackend());
			server.bind("127.0.0.1", ports[i]);
			set.servers.add(server);
			Document member = new Document();
			member.put("_id", i);
			member.put("name", "127.0.0.1:" + server.getLocalAddress().getPort());
			member.put("health", 1.0);
			member.put("stateStr", i == 0 ? "PRIMARY" : "SECONDARY");
			set.members.add(member);
		}
		return set;
	}

	/** The port member i listens on. */
	public int getPort(int member)
	{
		return this.servers.get(member).getLocalAddress().getPort();
	}

	public void stop()
	{
		for(MongoServer server : this.servers)
			server.shutdownNow();
	}

	private class MemberBackend extends MemoryBackend
	{
		@Override
		public Document handleCommand(Channel channel, String database, String command, Document query)
		{
			if("admin".equals(database) && "replSetGetStatus".equalsIgnoreCase(command))
			{
				Document status = new Document();
				// The set name is always rs0, and members carry only _id, name, health and
				// stateStr, far fewer fields than MongoDB's own replSetGetStatus reply.
				status.put("set", "rs0");
				status.put("members", new ArrayList<Document>(members));
				status.put("ok", 1.0);
				return status;
			}
			return super.handleCommand(channel, database, command, query);
		}
	}
}
