/*
 * Tests how KerberosConfig is built from a connection-settings string and from its constructor,
 * and how it reads realms and KDCs from the krb5.conf file named by the KRB5_CONFIG environment
 * variable. The property tests check how hosts, ports and principals are split and qualified, and
 * which defaults apply. The file test writes krb5.conf itself. The @AfterEach hook deletes the
 * file, so no test sees a file that another test left behind.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** KerberosConfig from properties and constructors, and its krb5.conf lookups (KRB5_CONFIG is set in pom.xml). */
class KerberosConfigTest
{
   /**
    * The variable must be set when the class loads. If it is not, getenv returns null, Path.of
    * throws, and no test in the class runs.
    */
   static final Path KRB5_CONFIG = Path.of(System.getenv("KRB5_CONFIG"));

   @AfterEach
   void removeKrb5Conf() throws Exception
   {
      // deleteIfExists does not fail when a test never wrote the file.
      Files.deleteIfExists(KRB5_CONFIG);
   }

   @Test
   void fromProperties() throws Exception
   {
      KerberosConfig k = KerberosConfig.fromProperties(ConnectionSettings.parse("User=bob;KerberosRealm=B.TEST;KerberosKDC=127.0.0.1:6088;"
         + "KerberosSPN=mongodb/db1@B.TEST;Password=pw;KerberosServiceRealm=S.TEST;KerberosServiceKDC=svc.kdc;KerberosServiceKDCPort=89;"
         + "IntermediateRealms=A,B,C;IntermediateKDCHosts=h1,h2;IntermediateKDCPorts=750"));
      assertEquals(List.of("127.0.0.1"), k.getKdcHosts());
      assertEquals(6088, k.getKdcPort());
      assertEquals("bob@B.TEST", k.getPrincipal());
      assertEquals("mongodb/db1", k.getServicePrincipal());
      assertEquals("pw", k.getPassword());
      assertEquals("S.TEST", k.getServiceRealm());
      assertEquals(List.of("svc.kdc"), k.getServiceKdcs());
      assertEquals(89, k.getServiceKdcPort());
      assertTrue(k.isUseTcp());
      assertTrue(k.isForwardable());
      assertEquals("auth", k.getSaslQop());
      List<String> intermediates = new ArrayList<>();
      for (KerberosConfig.IntermediateKdc i : k.getIntermediateKdcs())
         intermediates.add(i.realm + "," + i.kdcHost + "," + i.port);
      // Realms, hosts and ports are paired by index. A gets h1 and port 750. B gets h2 and falls
      // back to port 88, because only one port was given. C is dropped, because there is no third
      // host.
      assertEquals(List.of("A,h1,750", "B,h2,88"), intermediates);

      // The user is already qualified, so no KerberosRealm is needed, and the port comes from a
      // separate KerberosKDCPort key.
      KerberosConfig p = KerberosConfig.fromProperties(ConnectionSettings.parse("User=bob@C.TEST;KerberosKDC=kdc.c.test;KerberosKDCPort=750;"
         + "KerberosUseTCP=false;KerberosForwardable=false;saslQop=auth-conf;KerberosKeytabFile=/k.keytab;KerberosTicketCache=/cc"));
      assertEquals(List.of("kdc.c.test"), p.getKdcHosts());
      assertEquals(750, p.getKdcPort());
      assertEquals("bob@C.TEST", p.getPrincipal());
      assertFalse(p.isUseTcp());
      assertFalse(p.isForwardable());
      assertEquals("auth-conf", p.getSaslQop());
      assertEquals("/k.keytab", p.getKeytabFile());
      assertEquals("/cc", p.getTicketCache());
      // Without IntermediateRealms the intermediate list is null, but the service KDC list is
      // empty rather than null.
      assertNull(p.getIntermediateKdcs());
      assertTrue(p.getServiceKdcs().isEmpty());
   }

   @Test
   void constructorQualifiesNames()
   {
      KerberosConfig c = new KerberosConfig(0, null, "A.TEST", "alice", "mongodb/_HOST@A.TEST", "pw", null, false, "127.0.0.1");
      assertEquals("alice@A.TEST", c.getPrincipal());
      assertEquals("mongodb/localhost", c.getServicePrincipal());
      assertEquals(88, c.getKdcPort());
      assertFalse(c.isUseTcp());
      assertEquals("auth", c.getSaslQop());
      // A user that already holds "@" keeps its own realm, a null realm leaves the name bare, and
      // an empty user stays empty instead of becoming "@A.TEST".
      assertEquals("carol@B.TEST", new KerberosConfig(99, "k", "A.TEST", "carol@B.TEST", "svc", null, null, true, "h").getPrincipal());
      assertEquals("alice", new KerberosConfig(99, "k", null, "alice", null, null, null, true, "h").getPrincipal());
      assertEquals("", new KerberosConfig(99, "k", "A.TEST", "", null, null, null, true, "h").getPrincipal());
   }

   @Test
   void readsRealmsSectionOfKrb5Conf() throws Exception
   {
      // The file mixes CRLF line ends, "#" and ";" comments, an admin_server key, a nested
      // auth_to_local block whose kdc line must not count, a stray "*" after a closing brace, and
      // a [domain_realm] section after [realms].
      Files.writeString(KRB5_CONFIG, "[libdefaults]\r\n default_realm = A.TEST\r\n# comment\r\n[realms]\r\n A.TEST = {\r\n  kdc = kdc1.a.test:88\r\n"
         + "  ; another comment\r\n  kdc = kdc2.a.test\r\n  admin_server = adm\r\n  auth_to_local = {\r\n   kdc = nested\r\n  }\r\n }\r\n"
         + " B.TEST = {\r\n  kdc = 127.0.0.1:6088\r\n }*\r\n[domain_realm]\r\n .a.test = A.TEST\r\n");
      KerberosConfig c = new KerberosConfig(0, null, "A.TEST", "alice", "mongodb/db@A.TEST", "pw", null, false, "db");
      assertEquals(List.of("A.TEST", "B.TEST"), c.getRealms());
      // KDC entries come back in file order, exactly as written, with or without a port.
      assertEquals(List.of("kdc1.a.test:88", "kdc2.a.test"), c.getKdcHosts());
      // The service realm decides which realm's KDC list getServiceKdcs returns.
      c.setServiceRealm("B.TEST");
      assertEquals(List.of("127.0.0.1:6088"), c.getServiceKdcs());
      Exception e = assertThrows(Exception.class, () -> c.getKdcsForRealm("C.TEST"));
      assertEquals("Kerberos Error: Cannot find a valid KDC host for Kerberos Realm C.TEST from specified properties or krb5.conf/krb5.ini",
         e.getMessage());

      // The same object now reports no realms, so the file is read again on each lookup rather
      // than once at construction.
      Files.writeString(KRB5_CONFIG, "[libdefaults]\n default_realm = A.TEST\n");
      assertTrue(c.getRealms().isEmpty());
   }
}
