/*
 * Integration tests for ConnectionRegistry against ReplicaSetStandIn members, each listening on
 * its own port. Each test registers a name with ConnectionSettings parsed from a connection
 * string. It then acquires a connection with either the stored read preference or an explicit one.
 * The checks cover which member's port was reached, whether earlier connections were closed, and
 * what the registry keeps after a failure. Names match without regard to case. tearDown closes
 * every registered connection before stopping the members, so no socket outlives a test.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConnectionRegistry against the replica-set stand-in on 127.0.0.1: member 0 is PRIMARY, the
 * others SECONDARY.
 */
class ConnectionRegistryTest
{
	/**
	 * JUnit creates a new test instance per test by default, so each test starts with an empty
	 * registry.
	 */
	private final ConnectionRegistry registry = new ConnectionRegistry();
	/**
	 * Stays null in tests that start no members, which is why tearDown checks it.
	 */
	private ReplicaSetStandIn set;

	@AfterEach
	void tearDown()
	{
		registry.closeAll();
		if(set != null)
			set.stop();
	}

	/** A port nothing listens on. */
	private static int deadPort() throws Exception
	{
		// Port 0 lets the system pick a free port. The socket is closed when the try block ends,
		// so the returned port has no listener.
		try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Builds a semicolon-separated connection string. The ReplicaSet key is added only when a seed
	 * list is given, and more is appended last.
	 */
	private static ConnectionSettings settings(int port, String replicaSet, String more)
	{
		return ConnectionSettings.parse("Server=127.0.0.1;Port=" + port + ";Database=test;Timeout=2;"
				+ (replicaSet == null ? "" : "ReplicaSet=" + replicaSet + ";") + more);
	}

	private static String seeds(int... ports)
	{
		StringBuilder text = new StringBuilder();
		for(int port : ports)
			text.append(text.length() == 0 ? "" : ",").append("127.0.0.1:").append(port);
		return text.toString();
	}

	@Test
	void oneSeedConnectsToItAndKeepsTheConnection() throws Exception
	{
		set = ReplicaSetStandIn.start(0);
		registry.register("main", settings(set.getPort(0), null, "ReadPreference=secondary"));
		// A second registration whose name differs only in case does not displace the first:
		// acquire below still reaches the live member, not the dead port.
		registry.register("MAIN", settings(deadPort(), null, ""));

		ServerConnection connection = registry.acquire("main");
		assertTrue(connection.isOpen());
		assertEquals(set.getPort(0), connection.getAddress().port);
		// Acquiring again, under any case of the name, returns the same open object instead of
		// opening a new connection.
		assertSame(connection, registry.acquire("Main"));
		assertSame(registry.find("main"), registry.find("MAIN"));
		assertNull(registry.find("other"));
	}

	@Test
	void storedPreferencePicksTheSecondaryAndLogsIt(@TempDir Path dir) throws Exception
	{
		set = ReplicaSetStandIn.start(0, 0, 0);
		Path log = dir.resolve("rs.log");
		// Server points at member 0, but the seed list names only members 1 and 2. Verbosity=2
		// together with Logfile writes the discovery steps to rs.log.
		registry.register("rs", settings(set.getPort(0), seeds(set.getPort(1), set.getPort(2)),
				"ReadPreference=secondary;Verbosity=2;Logfile=" + log));

		ServerConnection connection = registry.acquire("rs");
		assertTrue(connection.isOpen());
		// With ReadPreference=secondary, the first secondary seed, member 1, is chosen over member
		// 2.
		assertEquals(set.getPort(1), connection.getAddress().port);
		String text = Files.readString(log);
		// The log must show the state reply that names the primary, as well as the member finally
		// selected.
		assertTrue(text.contains("stateStr 'PRIMARY'"), text);
		assertTrue(text.contains("Replica selected member, 127.0.0.1:" + set.getPort(1) + "."), text);
	}

	@Test
	void explicitPreferencesSwitchMembers() throws Exception
	{
		set = ReplicaSetStandIn.start(0, 0, 0);
		registry.register("rs", settings(set.getPort(0), seeds(set.getPort(0), set.getPort(1), set.getPort(2)), ""));

		// Each explicit preference selects a member again and closes the previous connection when
		// it moves. Primary gives member 0. Secondary gives member 1 and closes the primary
		// connection. SecondaryPreferred stays on member 1. Nearest returns to member 0 and closes
		// the secondary connection.
		ServerConnection primary = registry.acquireWithPreference("rs", ReadPreference.Primary);
		assertEquals(set.getPort(0), primary.getAddress().port);
		ServerConnection secondary = registry.acquireWithPreference("rs", ReadPreference.Secondary);
		assertEquals(set.getPort(1), secondary.getAddress().port);
		assertFalse(primary.isOpen());
		assertEquals(set.getPort(1), registry.acquireWithPreference("rs", ReadPreference.SecondaryPreferred).getAddress().port);
		ServerConnection nearest = registry.acquireWithPreference("rs", ReadPreference.Nearest);
		assertEquals(set.getPort(0), nearest.getAddress().port);
		assertFalse(secondary.isOpen());
		// A plain acquire afterwards hands back the connection chosen by the last explicit
		// preference.
		assertSame(nearest, registry.acquire("rs"));
	}

	@Test
	void closedConnectionIsRefusedByAcquireAndReopenedForTheSameMember() throws Exception
	{
		set = ReplicaSetStandIn.start(0, 0);
		registry.register("rs", settings(set.getPort(0), seeds(set.getPort(1)), ""));
		ServerConnection connection = registry.acquire("rs");
		assertEquals(set.getPort(0), connection.getAddress().port);
		connection.close();

		// acquire does not reopen a connection its caller closed; it throws instead.
		Exception e = assertThrows(Exception.class, () -> registry.acquire("rs"));
		assertEquals("The connection is not open.", e.getMessage());
		// acquireWithPreference reopens the same object, and PrimaryPreferred keeps it on member
		// 0.
		assertSame(connection, registry.acquireWithPreference("rs", ReadPreference.PrimaryPreferred));
		assertTrue(connection.isOpen());
	}

	@Test
	void firstSeedThatDoesNotAnswerIsSkipped() throws Exception
	{
		set = ReplicaSetStandIn.start(0, 0);
		// The Server address is dead, yet member 1 is still reached through the seeds, so an
		// unreachable first address is skipped rather than fatal.
		registry.register("rs", settings(deadPort(), seeds(set.getPort(0), set.getPort(1)), "ReadPreference=Secondary"));
		assertEquals(set.getPort(1), registry.acquire("rs").getAddress().port);
	}

	@Test
	void secondaryWithoutSecondaryMember() throws Exception
	{
		set = ReplicaSetStandIn.start(0);
		registry.register("rs", settings(set.getPort(0), seeds(deadPort()), ""));

		// Only the primary answers, so Secondary fails and stores no connection, while
		// SecondaryPreferred falls back to the primary.
		Exception e = assertThrows(Exception.class, () -> registry.acquireWithPreference("rs", ReadPreference.Secondary));
		assertEquals("No secondary members of the replica set could be found.", e.getMessage());
		assertNull(registry.find("rs").connection);
		assertEquals(set.getPort(0), registry.acquireWithPreference("rs", ReadPreference.SecondaryPreferred).getAddress().port);
	}

	@Test
	void noSeedAnswersSoOpenFailsAndNothingIsKept() throws Exception
	{
		// Neither the Server address nor the single seed has a listener, so opening must fail and
		// the entry must keep a null connection.
		registry.register("rs", settings(deadPort(), seeds(deadPort()), "Timeout=1"));
		assertThrows(Exception.class, () -> registry.acquire("rs"));
		assertNull(registry.find("rs").connection);
	}

	@Test
	void unregisterAndCloseAllCloseTheConnections() throws Exception
	{
		set = ReplicaSetStandIn.start(0);
		registry.register("a", settings(set.getPort(0), null, ""));
		registry.register("b", settings(set.getPort(0), null, ""));
		ServerConnection a = registry.acquire("a");
		ServerConnection b = registry.acquire("b");

		// unregister matches the name without case and closes only that entry's connection.
		// Calling it again for a name that is already gone does not throw.
		registry.unregister("A");
		assertFalse(a.isOpen());
		assertNull(registry.find("a"));
		assertTrue(b.isOpen());
		registry.unregister("a");

		// closeAll closes the remaining connections and also removes their entries, so find
		// returns null.
		registry.closeAll();
		assertFalse(b.isOpen());
		assertNull(registry.find("b"));
	}
}
