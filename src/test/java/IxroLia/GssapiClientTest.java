/*
 * Integration tests for GssapiClient, a SASL GSSAPI client that gets Kerberos tickets from a
 * KdcStandIn started once for the whole class. Each test builds a client from a connection string
 * and plays the token exchange against a SaslServer obtained from the KDC object. The checks cover
 * the authorization ID, wrapped traffic under confidentiality, tokens fetched outside SASL, and
 * the errors for a wrong password or unreachable KDCs. Tests that rely on a realm file write it to
 * the KRB5_CONFIG path. The file is deleted before each test and after all of them, so no realm
 * file carries over between tests.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.security.sasl.SaslServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SASL GSSAPI exchanges against the KDC stand-in (one KDC for the class: the JDK's Kerberos
 * settings are process-wide). KRB5_CONFIG is set by surefire in pom.xml.
 */
@Timeout(120)
class GssapiClientTest
{
   /**
    * The field is static so the BeforeAll method can use it, and JUnit removes the directory after
    * the class.
    */
   @TempDir
   static Path dir;

   static KdcStandIn kdc;

   /**
    * Read when the class loads. Path.of throws if the variable is unset.
    */
   static final Path KRB5_CONFIG = Path.of(System.getenv("KRB5_CONFIG"));

   @BeforeAll
   static void startKdc() throws Exception
   {
      // Sets up the realm with principal user and password secret. Port 0 lets the KDC pick a free
      // port, which getPort reports back.
      kdc = new KdcStandIn(dir.resolve("kdc").toFile(), 0, "EXAMPLE.COM", "user", "secret");
      kdc.start();
   }

   @AfterAll
   static void stopKdc() throws Exception
   {
      kdc.stop();
      Files.deleteIfExists(KRB5_CONFIG);
   }

   @BeforeEach
   void noKrb5Conf() throws Exception
   {
      // With no realm file, only the connection-string properties can name a KDC.
      Files.deleteIfExists(KRB5_CONFIG);
   }

   static GssapiClient client(String more) throws Exception
   {
      // Every client shares the user, realm and service name; more adds the KDC address,
      // credentials and options for each test.
      return new GssapiClient(KerberosConfig.fromProperties(ConnectionSettings.parse(
         "User=user;KerberosRealm=EXAMPLE.COM;KerberosSPN=mongodb/_HOST@EXAMPLE.COM;Server=127.0.0.1;" + more)));
   }

   /** Runs the saslStart/saslContinue steps as MongoDB would, from the client's first response. */
   static void exchange(GssapiClient m, SaslServer server, byte[] first) throws Exception
   {
      // 0x60 is the tag GSS-API places on an initial context token.
      assertEquals(0x60, first[0] & 0xff);
      // The server answers the initial token, and the client replies with an empty token. The
      // server then sends its security-layer offer, and the client's answer completes the server
      // side. Any final server token, or an empty one when the server returns null, then completes
      // the client.
      m.evaluateChallenge(kdc.evaluate(server, first));
      byte[] r1 = m.getResponse();
      assertEquals(0, r1.length);
      m.evaluateChallenge(kdc.evaluate(server, r1));
      assertFalse(m.isComplete());
      byte[] done = kdc.evaluate(server, m.getResponse());
      assertTrue(server.isComplete());
      m.evaluateChallenge(done == null ? new byte[0] : done);
      assertTrue(m.isComplete());
      // The server sees the client's principal in full name@REALM form.
      assertEquals("user@EXAMPLE.COM", server.getAuthorizationID());
   }

   @Test
   void passwordExchange() throws Exception
   {
      GssapiClient m = client("Password=secret;KerberosKDC=127.0.0.1:" + kdc.getPort());
      assertEquals("GSSAPI", m.getMechanismName());
      assertEquals("EXAMPLE.COM", m.getRealm());
      byte[] plain = { 1, 2, 3 };
      // Before any security layer has been set up, wrap returns the very same array it was given.
      assertSame(plain, m.wrap(plain, 0, 3));
      exchange(m, kdc.newSaslServer("auth"), m.getResponse());
   }

   @Test
   void keytabExchangeOverUdpWithConfidentiality() throws Exception
   {
      // Uses the user keytab instead of a password, and KerberosUseTCP=false makes the client
      // reach the KDC over UDP.
      GssapiClient m = client("KerberosKeytabFile=" + kdc.getUserKeytab() + ";KerberosUseTCP=false;saslQop=auth-conf;KerberosKDC=127.0.0.1:"
         + kdc.getPort());
      // With pending set, the first response is the mechanism name. The empty challenge that
      // follows starts the Kerberos exchange.
      m.setPending(true);
      assertArrayEquals("GSSAPI".getBytes(), m.getResponse());
      m.evaluateChallenge(new byte[0]);
      SaslServer server = kdc.newSaslServer("auth-conf");
      exchange(m, server, m.getResponse());

      byte[] sent = m.wrap("ping".getBytes(), 0, 4);
      // ISO-8859-1 maps each byte to exactly one char, so the plain word can be searched for in
      // the wrapped bytes. Under auth-conf it must not appear.
      assertFalse(new String(sent, StandardCharsets.ISO_8859_1).contains("ping"));
      assertEquals("ping", new String(server.unwrap(sent, 0, sent.length)));
      byte[] back = server.wrap("pong".getBytes(), 0, 4);
      assertEquals("pong", new String(m.unwrap(back, 0, back.length)));
   }

   @Test
   void wrappedResponseBranch() throws Exception
   {
      GssapiClient m = client("Password=secret;KerberosKDC=127.0.0.1:" + kdc.getPort());
      // Only the client's way of building responses changes; the server must still see a complete
      // exchange.
      m.setWrapEnabled(true);
      exchange(m, kdc.newSaslServer("auth"), m.getResponse());
   }

   @Test
   void serviceRealmKdc() throws Exception
   {
      // The service ticket is requested through KerberosServiceKDC for KerberosServiceRealm, which
      // here is the same local KDC.
      GssapiClient m = client("Password=secret;KerberosKDC=127.0.0.1:" + kdc.getPort() + ";KerberosServiceRealm=EXAMPLE.COM;"
         + "KerberosServiceKDC=127.0.0.1:" + kdc.getPort());
      exchange(m, kdc.newSaslServer("auth"), m.getResponse());
   }

   @Test
   void tokensOutsideSasl() throws Exception
   {
      GssapiClient m = client("Password=secret;KerberosKDC=127.0.0.1:" + kdc.getPort());
      // refreshToken fetches a new token rather than repeating the first one, and a new server
      // must accept each of the two.
      byte[] first = m.getToken();
      byte[] second = m.refreshToken();
      assertFalse(java.util.Arrays.equals(first, second));
      assertNotNull(kdc.evaluate(kdc.newSaslServer("auth"), first));
      assertNotNull(kdc.evaluate(kdc.newSaslServer("auth"), second));
   }

   @Test
   void wrongPassword() throws Exception
   {
      GssapiClient m = client("Password=wrong;KerberosKDC=127.0.0.1:" + kdc.getPort());
      InternalException e = assertThrows(InternalException.class, m::getResponse);
      KerberosException k = rootKerberos(e);
      // The root Kerberos error must be neither 201 nor 700, and must be above 900.
      assertNotEquals(201, k.getCode());
      assertNotEquals(700, k.getCode());
      assertTrue(k.getCode() > 900, k.getCode() + " " + k.getMessage());
   }

   @Test
   void firstKdcDoesNotAnswer() throws Exception
   {
      // A bound UDP socket that never reads gives a port where requests get no answer. The client
      // must give up on it and try the next KDC in the realm file.
      try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
      {
         writeRealm("127.0.0.1:" + silent.getLocalPort(), "127.0.0.1:" + kdc.getPort());
         List<String> log = new ArrayList<>();
         GssapiClient m = client("Password=secret;KerberosUseTCP=false");
         // The listener collects every message, so the log shows each KDC the client tried.
         m.setListener(listener(log));
         exchange(m, kdc.newSaslServer("auth"), m.getResponse());
         assertTrue(log.contains("KDC for Realm EXAMPLE.COM: 127.0.0.1:" + silent.getLocalPort()), log.toString());
         assertTrue(log.contains("KDC for Realm EXAMPLE.COM: 127.0.0.1:" + kdc.getPort()), log.toString());
      }
   }

   @Test
   void refusedKdcsOverTcpThenUdp() throws Exception
   {
      // The server socket is closed as soon as its port is taken, leaving a port that refuses
      // connections.
      int closed;
      try (ServerSocket s = new ServerSocket(0))
      {
         closed = s.getLocalPort();
      }
      writeRealm("127.0.0.1:" + closed, "127.0.0.1:" + kdc.getPort());
      GssapiClient m = client("Password=secret");
      // Only the second KDC in the file answers, and the exchange must still complete.
      exchange(m, kdc.newSaslServer("auth"), m.getResponse());

      writeRealm("127.0.0.1:" + closed);
      // With only the refused KDC listed, getResponse fails, and the cause's message names the
      // realm.
      InternalException e = assertThrows(InternalException.class, client("Password=secret")::getResponse);
      assertEquals("Kerberos Error: Cannot find a valid KDC host for Kerberos Realm EXAMPLE.COM from specified properties or krb5.conf/krb5.ini",
         e.getCause().getMessage());
   }

   static void writeRealm(String... kdcs) throws Exception
   {
      StringBuilder sb = new StringBuilder("[realms]\n EXAMPLE.COM = {\n");
      for (String k : kdcs)
         sb.append("  kdc = ").append(k).append('\n');
      Files.writeString(KRB5_CONFIG, sb.append(" }\n"));
   }

   static LogListener listener(List<String> log)
   {
      return new LogListener()
      {
         public int getLogLevel()
         {
            // The level asked for must let the KDC lines through, since the test checks for them.
            return 2;
         }

         public void log(String message, int priority)
         {
            log.add(message);
         }
      };
   }

   static KerberosException rootKerberos(Throwable e)
   {
      // Walks the cause chain to the first KerberosException. fail always throws, and its generic
      // return type lets it stand in the return statement.
      for (Throwable t = e; t != null; t = t.getCause())
         if (t instanceof KerberosException)
            return (KerberosException) t;
      return fail("no KerberosException in " + e);
   }
}
