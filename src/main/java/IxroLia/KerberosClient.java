/*
 * Obtains a Kerberos service token through JAAS and JGSS. config and the setters collect settings.
 * getToken or authenticate then writes a temporary krb5.conf listing only the configured KDCs,
 * points java.security.krb5.conf at it, logs in, and builds the GSS context and initial token
 * under the logged-in Subject. The property is restored and the file deleted afterwards. A shared
 * lock runs attempts one at a time, because the property is JVM-wide. Failures become
 * KerberosExceptions coded by toKerberosException, and currentKdc names the KDC being contacted at
 * that moment.
 */
package IxroLia;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos V5 client. It gets the user's ticket (from a credentials cache, a keytab or the
 * password), the ticket for the service principal, and builds the GSS initial context token
 * (AP-REQ). Settings come as "Name=Value" lines through config(). The protocol is the JDK's (JAAS
 * Krb5LoginModule and org.ietf.jgss): for each attempt a krb5.conf naming exactly the configured
 * KDCs is written and handed to the JDK through java.security.krb5.conf.
 */
public class KerberosClient
{
   /** A KDC that did not answer in time. */
   public static final int ERR_TIMEOUT = 201;

   /** A system error while talking to a KDC. */
   public static final int ERR_SYSTEM = 700;

   /** Added to the KRB-ERROR code a KDC sent. */
   public static final int ERR_KDC_BASE = 900;

   /** How long one try waits for a KDC, in milliseconds. */
   private static final int KDC_TIMEOUT = 1000;

   /**
    * Finds the first parenthesized number in a failure message. That number is taken as the KDC
    * error code.
    */
   private static final Pattern KDC_ERROR = Pattern.compile("\\((\\d+)\\)");

   /** The JDK reads its Kerberos configuration from a system property, so attempts run one at a time. */
   private static final Object LOCK = new Object();

   /**
    * Setting names ignore case, and a later line with the same name replaces the earlier value.
    */
   private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
   private KerberosLogger logger;
   private String password;
   private String servicePrincipal;
   private String user;
   private String kdcHost;
   private int kdcPort = 88;
   private String currentKdc;
   /**
    * The context and the token are both cleared by RefreshToken and at the start of every attempt,
    * so they always belong to the same attempt.
    */
   private GSSContext context;
   private byte[] token;

   public KerberosClient()
   {
   }

   /**
    * Takes one "Name=Value" setting, or the action "RefreshToken", which drops the current
    * context so the next getToken builds a new one.
    */
   public void config(String line)
   {
      // The split happens at the first '=', so a value may itself contain '='.
      int eq = line.indexOf('=');
      if (eq < 0)
      {
         // Any line without '=' other than RefreshToken is ignored.
         if (line.trim().equalsIgnoreCase("RefreshToken"))
         {
            dispose();
            token = null;
         }
         return;
      }
      settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
   }

   public void setLogger(KerberosLogger logger)
   {
      this.logger = logger;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   /** The service principal without realm, e.g. "mongodb/host". */
   public void setServicePrincipal(String servicePrincipal)
   {
      this.servicePrincipal = servicePrincipal;
   }

   /** The user principal, user@REALM. */
   public void setUser(String user)
   {
      this.user = user;
   }

   /** The KDC of the user's realm. */
   public void setKdcHost(String kdcHost)
   {
      this.kdcHost = kdcHost;
   }

   public void setKdcPort(int kdcPort)
   {
      this.kdcPort = kdcPort;
   }

   /** The host of the KDC that was being contacted when the last attempt failed. */
   public String getCurrentKdc()
   {
      return currentKdc;
   }

   /** The security context of the last token, for the steps after it. */
   GSSContext getContext()
   {
      return context;
   }

   /** The initial context token (AP-REQ); a new one is built when there is none. */
   public byte[] getToken()
   {
      // The token is cached. Repeated calls reuse it until RefreshToken or a failed authenticate
      // clears it.
      if (token == null)
         authenticate();
      return token;
   }

   /**
    * Gets the user's ticket (AS-REQ, unless a credentials cache holds it), the service ticket
    * (TGS-REQ) and builds the initial context token.
    *
    * @throws KerberosException 201 when a KDC did not answer, 700 when it could not be reached,
    *         900 plus the KRB-ERROR code for a KDC's error, 0 otherwise.
    */
   public void authenticate()
   {
      synchronized (LOCK)
      {
         dispose();
         token = null;
         // The user realm is the text after the last '@' of the user, otherwise the TGSRealm
         // setting. When neither exists it is null, and no default_realm is written.
         String userRealm = user.indexOf('@') >= 0 ? user.substring(user.lastIndexOf('@') + 1) : settings.get("TGSRealm");
         // The service realm falls back to the user realm when TGSRealm is empty.
         String serviceRealm = PlatformUtils.defaultIfEmpty(settings.get("TGSRealm"), userRealm);
         // The earlier value is saved so the finally block can put it back, or clear the property
         // if there was none.
         String previous = System.getProperty("java.security.krb5.conf");
         File conf = null;
         try
         {
            // A fresh temporary file is made for each attempt and deleted in the finally block,
            // whether the attempt succeeds or not.
            conf = File.createTempFile("krb5-", ".conf");
            Files.write(conf.toPath(), buildKrb5Conf(userRealm, serviceRealm).getBytes(StandardCharsets.UTF_8));
            System.setProperty("java.security.krb5.conf", conf.getPath());
            log("Kerberos: KDC " + kdcHost + ":" + kdcPort + " for " + user + ", TCP " + settings.get("USETCP"));

            // This is set before login, so a failure during the AS exchange names the user's KDC.
            currentKdc = kdcHost;
            Subject subject = login();

            // Before the service ticket is requested, the reported KDC switches to the TGS KDC if
            // one is configured.
            if (!PlatformUtils.isEmpty(settings.get("TGSKDCHost")))
               currentKdc = settings.get("TGSKDCHost");
            // The realm is appended when known, for example "mongodb/host@R". Otherwise the bare
            // name is used and the default realm applies.
            String service = servicePrincipal + (serviceRealm == null ? "" : "@" + serviceRealm);
            log("Kerberos: service ticket for " + service);
            token = Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> {
               GSSManager manager = GSSManager.getInstance();
               // The OIDs are the standard Kerberos principal name type and the Kerberos V5
               // mechanism.
               GSSName name = manager.createName(service, new Oid("1.2.840.113554.1.2.2.1"));
               context = manager.createContext(name, new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
               // Each requested service comes from a bit of the GSSChecksum flags. Delegation is
               // always off.
               int flags = checksumFlags();
               context.requestMutualAuth((flags & GssapiClient.FLAG_MUTUAL) != 0);
               context.requestReplayDet((flags & GssapiClient.FLAG_REPLAY) != 0);
               context.requestSequenceDet((flags & GssapiClient.FLAG_SEQUENCE) != 0);
               context.requestConf((flags & GssapiClient.FLAG_CONFIDENTIAL) != 0);
               context.requestInteg((flags & GssapiClient.FLAG_INTEGRITY) != 0);
               context.requestCredDeleg(false);
               // The first call gets an empty input token and returns the initial token to send.
               return context.initSecContext(new byte[0], 0, 0);
            });
            if (PlatformUtils.toBoolean(settings.get("LogKerberosPackets"), false))
               log("Kerberos: AP-REQ " + Base64.getEncoder().encodeToString(token));
         }
         catch (Exception e)
         {
            dispose();
            // doAs wraps the action's checked exceptions, so the cause is classified instead of
            // the wrapper.
            throw toKerberosException(e instanceof PrivilegedActionException ? e.getCause() : e);
         }
         finally
         {
            // The restore runs on success and on failure, so a failed attempt leaves the JVM's
            // Kerberos configuration as it was.
            if (previous == null)
               System.clearProperty("java.security.krb5.conf");
            else
               System.setProperty("java.security.krb5.conf", previous);
            if (conf != null)
               conf.delete();
         }
      }
   }

   /** Logs in through JAAS with the credentials cache, the keytab or the password. */
   private Subject login() throws Exception
   {
      // refreshKrb5Config makes the login module reread the configuration, so it picks up the
      // temporary file written for this attempt.
      Map<String, String> options = new HashMap<String, String>();
      options.put("principal", user);
      options.put("refreshKrb5Config", "true");
      options.put("isInitiator", "true");
      String cache = settings.get("CredentialsCacheFile");
      String keytab = settings.get("KerberosKeytabFile");
      // A credentials cache takes precedence over a keytab. With neither, the module asks the
      // callback for the name and password.
      if (!PlatformUtils.isEmpty(cache))
      {
         options.put("useTicketCache", "true");
         options.put("ticketCache", cache);
         options.put("doNotPrompt", "true");
      }
      else if (!PlatformUtils.isEmpty(keytab))
      {
         options.put("useKeyTab", "true");
         options.put("keyTab", keytab);
         options.put("doNotPrompt", "true");
      }
      // This in-memory configuration returns the same required Krb5LoginModule entry for every
      // application name, so no external JAAS file is needed.
      Configuration jaas = new Configuration()
      {
         @Override
         public AppConfigurationEntry[] getAppConfigurationEntry(String name)
         {
            return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
               AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
         }
      };
      LoginContext login = new LoginContext("IxroLia", new Subject(), (Callback[] callbacks) -> {
         for (Callback callback : callbacks)
         {
            if (callback instanceof NameCallback)
               ((NameCallback) callback).setName(user);
            else if (callback instanceof PasswordCallback)
               ((PasswordCallback) callback).setPassword(password == null ? new char[0] : password.toCharArray());
         }
      }, jaas);
      login.login();
      return login.getSubject();
   }

   /** The krb5.conf of one attempt: the configured KDCs only, short timeouts, no DNS. */
   private String buildKrb5Conf(String userRealm, String serviceRealm)
   {
      // Builds the configuration text from the settings and realms. The result depends on the
      // settings at call time, and parse errors in numeric settings throw here, inside
      // authenticate's try.
      StringBuilder sb = new StringBuilder("[libdefaults]\n");
      if (userRealm != null)
         sb.append(" default_realm = ").append(userRealm).append('\n');
      // DNS lookup is off, so only the KDCs written below are contacted.
      sb.append(" dns_lookup_kdc = false\n dns_lookup_realm = false\n");
      sb.append(" kdc_timeout = ").append(KDC_TIMEOUT).append('\n');
      // MaxAuthRetryCount defaults to 1.
      sb.append(" max_retries = ").append(PlatformUtils.toInt(settings.get("MaxAuthRetryCount"), 1)).append('\n');
      boolean tcp = "True".equalsIgnoreCase(settings.get("USETCP"));
      // A limit of 1 sends every request over TCP. Otherwise UDP is used for messages up to 32700
      // bytes.
      sb.append(" udp_preference_limit = ").append(tcp ? 1 : 32700).append('\n');
      String options = settings.get("KDCOptions");
      // Long.decode also accepts hex, such as "0x40000000", which turns on forwardable.
      if (options != null && (Long.decode(options) & KdcOptions.FORWARDABLE) != 0)
         sb.append(" forwardable = true\n");
      String etypes = settings.get("KerberosEncryptionTypes");
      if (!PlatformUtils.isEmpty(etypes))
      {
         // Commas become spaces, so "aes256-cts,aes128-cts" becomes "aes256-cts aes128-cts".
         String list = etypes.replace(',', ' ');
         sb.append(" default_tkt_enctypes = ").append(list).append('\n');
         sb.append(" default_tgs_enctypes = ").append(list).append('\n');
         sb.append(" permitted_enctypes = ").append(list).append('\n');
      }

      // The TreeMap keeps one entry per realm and writes the realms sorted by name.
      Map<String, String> kdcs = new TreeMap<String, String>();
      if (userRealm != null && kdcHost != null)
         kdcs.put(userRealm, kdcHost + ":" + kdcPort);
      // A service KDC of the user's own realm comes after the user's KDC.
      if (serviceRealm != null && !PlatformUtils.isEmpty(settings.get("TGSKDCHost")))
         kdcs.merge(serviceRealm, settings.get("TGSKDCHost") + ":" + PlatformUtils.toInt(settings.get("TGSKDCPort"), 88),
            (first, second) -> first.equals(second) ? first : first + "\n  kdc = " + second);
      StringBuilder path = new StringBuilder();
      // Intermediate realms that are empty, have no host, or equal either end realm are skipped.
      // putIfAbsent keeps the first host given for a realm.
      int count = PlatformUtils.toInt(settings.get("IntermediateTGSCount"), 0);
      for (int i = 0; i < count; i++)
      {
         String realm = settings.get("IntermediateTGSRealms[" + i + "]");
         String host = settings.get("IntermediateTGSKDCHosts[" + i + "]");
         if (PlatformUtils.isEmpty(realm) || PlatformUtils.isEmpty(host) || realm.equals(userRealm) || realm.equals(serviceRealm))
            continue;
         kdcs.putIfAbsent(realm, host + ":" + PlatformUtils.toInt(settings.get("IntermediateTGSKDCPorts[" + i + "]"), 88));
         // Each accepted intermediate realm adds a capaths line "serviceRealm = realm" under the
         // user realm.
         path.append(" ").append(serviceRealm).append(" = ").append(realm).append('\n');
      }
      sb.append("[realms]\n");
      for (Map.Entry<String, String> realm : kdcs.entrySet())
         sb.append(" ").append(realm.getKey()).append(" = {\n  kdc = ").append(realm.getValue()).append("\n }\n");
      // A capaths section is written only when crossing realms. With no intermediates the value
      // "." means the service realm is reached directly.
      if (userRealm != null && serviceRealm != null && !userRealm.equals(serviceRealm))
      {
         sb.append("[capaths]\n ").append(userRealm).append(" = {\n");
         sb.append(path.length() > 0 ? path.toString() : "  " + serviceRealm + " = .\n").append(" }\n");
      }
      return sb.toString();
   }

   /** The GSS flags of the GSSChecksum setting (bytes 20-23, least significant first). */
   private int checksumFlags()
   {
      // Reads the flags from the Base64 GSSChecksum setting. An empty setting gives 0, which
      // requests no context services.
      String checksum = settings.get("GSSChecksum");
      if (PlatformUtils.isEmpty(checksum))
         return 0;
      byte[] bytes = Base64.getDecoder().decode(checksum);
      int flags = 0;
      // Bytes 20 to 23 are read least significant first: 02 01 00 00 gives 0x102. A value shorter
      // than 24 bytes gives 0.
      for (int i = 3; i >= 0 && bytes.length >= 24; i--)
         flags = (flags << 8) | (bytes[20 + i] & 0xff);
      return flags;
   }

   /**
    * Gives a failure its code: no answer in time is 201 ("Timeout ..."), any other network
    * failure 700 ("System error ..." ending with the KDC host), a KDC's KRB-ERROR 900 plus its
    * code.
    */
   private KerberosException toKerberosException(Throwable e)
   {
      // An exception that already carries a code is returned unchanged.
      if (e instanceof KerberosException)
         return (KerberosException) e;
      // The timeout check runs over the whole cause chain first. SocketTimeoutException is itself
      // an IOException, so this check must come before the IOException check, or a timeout would
      // get 700.
      for (Throwable t = e; t != null; t = t.getCause())
      {
         if (t instanceof SocketTimeoutException)
            return new KerberosException(ERR_TIMEOUT, "Timeout: no reply from KDC " + currentKdc, e);
      }
      for (Throwable t = e; t != null; t = t.getCause())
      {
         if (t instanceof IOException)
            return new KerberosException(ERR_SYSTEM, "System error: " + PlatformUtils.describe(t) + " from KDC " + currentKdc, e);
      }
      String message = PlatformUtils.describe(e);
      Matcher m = KDC_ERROR.matcher(message);
      // For example, a message containing "(6)" gives code 906.
      if (m.find())
         return new KerberosException(ERR_KDC_BASE + Integer.parseInt(m.group(1)), message, e);
      return new KerberosException(0, message, e);
   }

   private void dispose()
   {
      // Errors from dispose are ignored, and the context is cleared either way.
      if (context != null)
      {
         try
         {
            context.dispose();
         }
         catch (Exception e)
         {
         }
         context = null;
      }
   }

   private void log(String message)
   {
      // Logging needs a logger and a LogLevel setting of 3 or more. The logger then filters again
      // by its listener's level.
      if (logger != null && PlatformUtils.toInt(settings.get("LogLevel"), 0) >= 3)
         logger.log(message, 3);
   }
}
