// Stand-in for a Kerberos KDC (Apache Kerby) and the Kerberos side of a MongoDB server; see the class comment.
package IxroLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * Stand-in for a Kerberos KDC and for the Kerberos side of a MongoDB server, for runs on this
 * machine only. It starts Apache Kerby's SimpleKdcServer on 127.0.0.1 (TCP and UDP on one port)
 * with a realm, a user principal with a password and the service principal mongodb/localhost,
 * and writes into its work directory the krb5.conf and the keytabs a client run needs
 * (service.keytab, user.keytab). The server side of a SASL GSSAPI exchange is the JDK's GSSAPI
 * SaslServer, logged in from the service keytab (what MongoDB would do).
 *
 * Start: java -cp target/classes:<Kerby jars> IxroLia.KdcStandIn [workDir [port [realm [user [password]]]]]
 * It prints the KDC address and the files, and stops on Enter.
 */
public class KdcStandIn
{
   public static final String SERVICE = "mongodb/localhost";

   private final File workDir;
   private final String realm;
   private final String user;
   private final String password;
   private int port;
   private SimpleKdcServer kdc;
   private Subject serviceSubject;

   public KdcStandIn(File workDir, int port, String realm, String user, String password)
   {
      this.workDir = workDir;
      this.port = port;
      this.realm = realm;
      this.user = user;
      this.password = password;
   }

   /** Starts the KDC, creates the principals and writes krb5.conf and the keytabs. */
   public void start() throws Exception
   {
      workDir.mkdirs();
      if (port <= 0)
      {
         try (ServerSocket socket = new ServerSocket(0))
         {
            port = socket.getLocalPort();
         }
      }
      kdc = new SimpleKdcServer();
      kdc.setWorkDir(workDir);
      kdc.setKdcHost("127.0.0.1");
      kdc.setKdcRealm(realm);
      kdc.setAllowTcp(true);
      kdc.setAllowUdp(true);
      kdc.setKdcTcpPort(port);
      kdc.setKdcUdpPort(port);
      kdc.init();
      kdc.start();
      kdc.createPrincipal(getUserPrincipal(), password);
      kdc.createPrincipal(getServicePrincipal(), "svc-" + password);
      getServiceKeytab().delete();
      getUserKeytab().delete();
      kdc.exportPrincipal(getServicePrincipal(), getServiceKeytab());
      kdc.exportPrincipal(getUserPrincipal(), getUserKeytab());
      // Kerby's own krb5.conf names the KDC "localhost"; a client run gets the address itself.
      Files.writeString(getKrb5Conf().toPath(), "[libdefaults]\n default_realm = " + realm + "\n dns_lookup_kdc = false\n"
         + "[realms]\n " + realm + " = {\n  kdc = 127.0.0.1:" + port + "\n }\n");
   }

   public void stop() throws Exception
   {
      if (kdc != null)
         kdc.stop();
      kdc = null;
   }

   public int getPort()
   {
      return port;
   }

   public String getRealm()
   {
      return realm;
   }

   public String getUserPrincipal()
   {
      return user + "@" + realm;
   }

   public String getServicePrincipal()
   {
      return SERVICE + "@" + realm;
   }

   /** The krb5.conf Kerby wrote for this KDC. */
   public File getKrb5Conf()
   {
      return new File(workDir, "krb5.conf");
   }

   public File getServiceKeytab()
   {
      return new File(workDir, "service.keytab");
   }

   public File getUserKeytab()
   {
      return new File(workDir, "user.keytab");
   }

   /**
    * A new server side for one SASL GSSAPI exchange, offering the given QOP list (e.g. "auth" or
    * "auth-conf,auth"). Feed it the client's responses with evaluate().
    */
   public SaslServer newSaslServer(String qop) throws Exception
   {
      Map<String, String> props = new HashMap<String, String>();
      props.put(Sasl.QOP, qop);
      return Subject.doAs(serviceSubject(), (PrivilegedExceptionAction<SaslServer>) () ->
         Sasl.createSaslServer("GSSAPI", "mongodb", "localhost", props, (Callback[] callbacks) -> {
            for (Callback callback : callbacks)
            {
               // Every AuthorizeCallback is granted, so any authenticated principal passes, with
               // none of the user lookup a MongoDB server does after the exchange.
               if (callback instanceof AuthorizeCallback)
                  ((AuthorizeCallback) callback).setAuthorized(true);
            }
         }));
   }

   /** The server's challenge for a client response, as MongoDB would send it back. */
   public byte[] evaluate(SaslServer server, byte[] response) throws Exception
   {
      return Subject.doAs(serviceSubject(), (PrivilegedExceptionAction<byte[]>) () -> server.evaluateResponse(response));
   }

   private synchronized Subject serviceSubject() throws Exception
   {
      if (serviceSubject == null)
      {
         Map<String, String> options = new HashMap<String, String>();
         options.put("principal", getServicePrincipal());
         options.put("useKeyTab", "true");
         options.put("keyTab", getServiceKeytab().getPath());
         options.put("storeKey", "true");
         options.put("isInitiator", "false");
         options.put("doNotPrompt", "true");
         Configuration jaas = new Configuration()
         {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
               return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
         };
         LoginContext login = new LoginContext("KdcStandIn", new Subject(), null, jaas);
         login.login();
         serviceSubject = login.getSubject();
      }
      return serviceSubject;
   }

   public static void main(String[] args) throws Exception
   {
      KdcStandIn stand = new KdcStandIn(new File(args.length > 0 ? args[0] : "target/kdc"),
         args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? args[2] : "EXAMPLE.COM",
         args.length > 3 ? args[3] : "user", args.length > 4 ? args[4] : "secret");
      stand.start();
      System.out.println("KDC " + stand.getRealm() + " on 127.0.0.1:" + stand.getPort());
      System.out.println("user " + stand.getUserPrincipal() + ", service " + stand.getServicePrincipal());
      System.out.println("krb5.conf " + stand.getKrb5Conf().getAbsolutePath());
      System.out.println("keytabs " + stand.getUserKeytab().getAbsolutePath() + " " + stand.getServiceKeytab().getAbsolutePath());
      System.out.println("READY (Enter stops)");
      new BufferedReader(new InputStreamReader(System.in)).readLine();
      stand.stop();
   }
}
