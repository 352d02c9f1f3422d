package IxroLia;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Kerberos settings for a connection. KDC hosts come from explicit properties, otherwise from the
 * krb5 configuration file.
 */
public class KerberosConfig {

  /**
   * The port where the kerberos server is running.
   */

  private int kdcPort;

  private String principal;
  private String realm;
  private String kdcHost;
  private String servicePrincipal;
  private String password;
  private String keytabFile;

  /*
   * Whether to use TCP instead of UDP when communicating with the KDC.
   */
  private boolean useTcp = false;


  private String serverHost;
  private String saslQop;
  /**
   * The ticket cache file.
   */

  private String ticketCache;

  /**
   * The realm of the SPN.
   */

  private String serviceRealm;

  /**
   * The optional host of the KDC for the service SPN.
   * If this value is not set then the service realm is used to determine it.
   */

  private String serviceKdcHost;

  /**
   * The port of the service KDC.
   */

  private int serviceKdcPort;

  // Whether Kerberos tickets should be forwardable.
  private boolean forwardable = true;

  /**
   * Stays null until the first addIntermediateKdc call, so getIntermediateKdcs can return null.
   */
  private ArrayList<IntermediateKdc> intermediateKdcs;

  /**
   * Section name and entry key read from the krb5 configuration file.
   */
  private final static String  REALMS_KEY   = "realms";
  private final static String  KDC_KEY      = "kdc";

  /**
   * The Windows location of the Kerberos configuration file.
   */

  private final static String WINDOWS_CONFIG_PATH = "C:\\ProgramData\\MIT\\Kerberos5\\krb5.ini";

  /**
   * The Unix location of the Kerberos configuration file.
   */

  private final static String UNIX_CONFIG_PATH    = "/etc/krb5.conf";

  /**
   * The environment variable giving the path to the Kerberos configuration file.
   */

  private final static String ENV_CONFIG_VAR      = "KRB5_CONFIG";

  /**
   * Intermediate KDC.
   */

  public class IntermediateKdc {
    public String realm;
    public String kdcHost;
    public int port;

    public IntermediateKdc(String realm, String kdcHost, int port) {
      this.realm   = realm;
      this.kdcHost = kdcHost;
      this.port    = port;
    }
  }

  /**
   * Constructor. 
   * @param kdcPort the kdcPort to set
   * @param kdcHost the kdcHost to set
   * @param realm the realm to set
   * @param principal the principal to set
   * @param servicePrincipal the servicePrincipal to set
   * @param password the password to set
   * @param keytabFile the keytabFile to set
   * @param useTcp the useTcp to set
   * @param serverHost the serverHost to set
   */
  public KerberosConfig(int kdcPort,
                        String kdcHost,
                        String realm,
                        String principal,
                        String servicePrincipal,
                        String password,
                        String keytabFile,
                        boolean useTcp,
                        String serverHost) {
    // Uses "auth" as the SASL quality of protection.
    this(kdcPort, kdcHost, realm, principal, servicePrincipal, password, keytabFile, useTcp, serverHost, "auth");
  }
  
  /**
   * Constructor. 
   * @param kdcPort the kdcPort to set
   * @param kdcHost the kdcHost to set
   * @param realm the realm to set
   * @param principal the principal to set
   * @param servicePrincipal the servicePrincipal to set
   * @param password the password to set
   * @param keytabFile the keytabFile to set
   * @param useTcp the useTcp to set
   * @param serverHost the serverHost to set
   * @param saslQop the saslQop to set
   */
  public KerberosConfig(int kdcPort,
      String kdcHost,
      String realm,
      String principal,
      String servicePrincipal,
      String password,
      String keytabFile,
      boolean useTcp,
      String serverHost,
      String saslQop) {
    // A port of zero or less becomes 88, the standard Kerberos port.
    this.kdcPort= kdcPort > 0 ? kdcPort : 88;
    this.kdcHost = kdcHost;
    this.realm = realm;
    this.password = password;
    this.keytabFile = keytabFile;
    this.useTcp = useTcp;
    this.serverHost = serverHost;
    this.principal = qualifyPrincipal(principal, realm);
    // A null SPN makes normalizePrincipal fail inside its try, so null is stored unchanged.
    this.servicePrincipal = normalizePrincipal(servicePrincipal);
    this.saslQop = saslQop;
  }
  
  /**
   * Create a Kerberos configuration from connection properties.
   *
   * @param props The connection properties.
   *
   * @throws DatabaseException If a data provider error occurred.
   *
   * @return The Kerberos configuration.
   */

  public static KerberosConfig fromProperties(ConnectionSettings props) throws DatabaseException {
    // Get optional parameters.
    String realm = null;
    int kdcPort = 88;
    // "host:port" is split. A non-numeric port makes parseInt throw NumberFormatException. A value
    // with any other number of colons is kept whole, and KerberosKDCPort, default 88, supplies the
    // port. With no KerberosKDC, the port stays 88.
    String kdc = props.getProperty("KerberosKDC");
    if (!PlatformUtils.isEmpty(kdc)) {
      String[] val = kdc.split(":");
      if (val.length == 2) {
        kdc = val[0].trim();
        kdcPort = Integer.parseInt(val[1].trim());
      } else {
        kdcPort = PlatformUtils.toInt(props.getProperty("KerberosKDCPort"), 88);
      }
    }

    int serviceKdcPort = 88;
    String serviceKdc = null;
    // Same parsing for the service KDC, but serviceKdc stays null unless the property is set.
    String serviceKdcProperty = props.getProperty("KerberosServiceKDC");
    if (!PlatformUtils.isEmpty(serviceKdcProperty)) {
      String[] val = serviceKdcProperty.split(":");
      if (val.length == 2) {
        serviceKdc = val[0].trim();
        serviceKdcPort = Integer.parseInt(val[1].trim());
      } else {
        serviceKdc = serviceKdcProperty;
        serviceKdcPort = PlatformUtils.toInt(props.getProperty("KerberosServiceKDCPort"), 88);
      }
    }

    // Next process optional configuration items.
    String principal = PlatformUtils.defaultIfEmpty(props.getProperty("user"), "");
    String host = props.getProperty("server");
    String password = props.getProperty("password");
    String principalSpn = props.getProperty("kerberosspn");
    realm = props.getProperty("KerberosRealm");
    String keytabFile = props.getProperty("kerberoskeytabfile");
    String serviceRealm = props.getProperty("KerberosServiceRealm");
    String ticketCache = props.getProperty("KerberosTicketCache");

    // Defaults to TCP here, unlike the false field initializer used by the constructors.
    boolean useTcp = PlatformUtils.toBoolean(props.getProperty("KerberosUseTCP"), true);

    // saslQop is set to "auth" by the constructor and replaced a few lines below.
    KerberosConfig config = new KerberosConfig(kdcPort, kdc, realm, principal, principalSpn, password, keytabFile, useTcp, host);
    config.setServiceKdcPort(serviceKdcPort);

    // Set advanced properties.
    if (!PlatformUtils.isEmpty(ticketCache))
      config.setTicketCache(ticketCache);

    // The host of the KDC for the service, if given.
    if (!PlatformUtils.isEmpty(serviceKdc))
      config.setServiceKdcHost(serviceKdc);

    // The realm of the service, if given.
    if (!PlatformUtils.isEmpty(serviceRealm))
      config.setServiceRealm(serviceRealm);

    // Load intermediate KDC's if provided.
    String intRealms = props.getProperty("IntermediateRealms");
    String intHosts  = props.getProperty("IntermediateKDCHosts");
    String intPorts  = props.getProperty("IntermediateKDCPorts");
    // Realms and hosts are paired by position, and realms without a host are dropped. Realms
    // "A,B,C", hosts "h1,h2" and ports "750" give (A,h1,750) and (B,h2,88).
    if (!PlatformUtils.isEmpty(intRealms)) {
      String[] realms = PlatformUtils.split(intRealms, true, ",");
      String[] hosts  = PlatformUtils.split(intHosts, true, ",");
      String[] ports  = PlatformUtils.isEmpty(intPorts)? null : PlatformUtils.split(intPorts, true, ",");

      for (int i = 0; i < realms.length; i++)
        if (i < hosts.length)
          config.addIntermediateKdc(realms[i], hosts[i], PlatformUtils.toInt((ports != null && i < ports.length)? ports[i]: "88", 88));
    }

    // Overrides the constructor's "auth" with the saslQop property, which also defaults to "auth".
    config.saslQop = PlatformUtils.defaultIfEmpty(props.getProperty("saslQop"), "auth");

    config.forwardable = PlatformUtils.toBoolean(props.getProperty("KerberosForwardable"), true);
    return config;
  }

  /**
   * Set the ticket cache.
   *
   * @param ticketCache The ticket cache for this implementation.
   */

  public void setTicketCache(String ticketCache) {
    this.ticketCache = ticketCache;
  }

  /**
   * Set the service KDC host, the KDC used for the service represented by the SPN.
   *
   * @param serviceHost The service host.
   */

  public void setServiceKdcHost(String serviceHost) {
    this.serviceKdcHost = serviceHost;
  }

  /**
   * Set the service realm for the server SPN.
   *
   * @param serviceRealm The service realm.
   */

  public void setServiceRealm(String serviceRealm) {
    this.serviceRealm = serviceRealm;
  }

  /**
   * Set the port of the service KDC.
   *
   * @param port the port to set
   */

  public void setServiceKdcPort(int port) {
    serviceKdcPort = port;
  }

  /**
   * Return the service KDC port.
   *
   * @return The service KDC port.
   */

  public int getServiceKdcPort() {
    return serviceKdcPort;
  }

  /**
   * Return the configured ticket cache.
   *
   * @return The configured ticket cache or null if one is not configured.
   */

  public String getTicketCache() {
    return ticketCache;
  }

  /**
   * Get the path to the keytab file.
   *
   * @return The keytab file.
   */

  public String getKeytabFile() {
    return keytabFile;
  }

  /**
   * Return the Kerberos KDC port.
   *
   * @return The Kerberos KDC port.
   */

  public int getKdcPort() {
    return kdcPort;
  }

  /**
   * Get the Kerberos principal, qualified with the realm if needed.
   *
   * @return the principal
   */
  public String getPrincipal() {
    return principal;
  }

  /**
   * Get the password for the Kerberos principal.
   * @return the password
   */
  public String getPassword() {
    return password;
  }

  /**
   * Get the SPN of the service.
   * 
   * @return the servicePrincipal
   */
  public String getServicePrincipal() {
    return servicePrincipal;
  }

  /**
   * Get the Kerberos realm.
   * @return the realm
   */
  public String getRealm() {
    return realm;
  }

  /**
   * Return the realm for the service.
   *
   * @return The service realm.
   */

  public String getServiceRealm() {
    return serviceRealm;
  }

  /**
   * Get the SaslQop.
   * @return the SaslQop
   */
  public String getSaslQop() {
    return saslQop;
  }
  
  /**
   * Whether Kerberos tickets should be forwardable.
   * @return the forwardable
   */
  public boolean isForwardable() {
    return forwardable;
  }

  /**
   * Whether to use TCP when communicating with the KDC.
   * @return the useTcp
   */
  public boolean isUseTcp() {
    return useTcp;
  }

  /**
   * Get the KDC hosts that will be used to authenticate service SPNs.
   *
   * @return the service KDC hosts
   * @throws Exception If an error occurred.
   */
  public ArrayList<String> getServiceKdcs() throws Exception {
    ArrayList<String> kdcHosts = new ArrayList<String>();
    // An explicit service KDC host wins over a realm lookup. With neither set, an empty list is
    // returned and nothing is thrown.
    if (!PlatformUtils.isEmpty(serviceKdcHost)) {
      kdcHosts.add(serviceKdcHost);
    }
    else if (!PlatformUtils.isEmpty(serviceRealm)) {
      kdcHosts = getKdcsForRealm(serviceRealm);
    }
    return kdcHosts;
  }

  /**
   * Return a list of KDC host names.
   * 
   * @return the KDC hosts
   * @throws Exception If an error occurred.
   */
  public ArrayList<String> getKdcHosts() throws Exception {
    // An explicit KDC host wins. Otherwise the realm lookup throws when it finds no KDC.
    ArrayList<String> kdcHosts = new ArrayList<String>();

    // If this value has been specified then use it.
    if (!PlatformUtils.isEmpty(kdcHost)) {
      kdcHosts.add(kdcHost);
    }
    else {
      // Otherwise, just stick with the principal realm.
      kdcHosts = getKdcsForRealm(realm);
    }

    return kdcHosts;
  }

  /**
   * Return a list of realms from the krb5.ini.
   *
   * @return The list of defined realms, empty if none found.
   * @throws Exception If an error occurs.
   */

  public ArrayList<String> getRealms() throws Exception {
    ArrayList<String> results = new ArrayList<String>();

    // Use default config file if the environment does not specify the krb5.conf location.
    String configFile = System.getenv(ENV_CONFIG_VAR);
    // KRB5_CONFIG is used only when it is set and the file exists. Otherwise the Windows or Unix
    // default path is tried, and other OS families keep the environment value.
    if (PlatformUtils.isEmpty(configFile) || !PlatformUtils.fileExists(configFile)){
      String osFamily = PlatformUtils.getOsFamily();
      if (osFamily.startsWith("Windows"))
        configFile = WINDOWS_CONFIG_PATH;
      else if (osFamily.startsWith("Unix"))
        configFile = UNIX_CONFIG_PATH;
    }

    // No config file found?
    if (!PlatformUtils.fileExists(configFile))
      return results;

    // Otherwise, read the realms section of the config file.
    Krb5Config config = new Krb5Config();
    new ConfigFileParser(config).parse(configFile);
    ConfigSection section = config.getSection(REALMS_KEY);
    // No realms section, or one without subsections, gives an empty list.
    if (section == null || !section.hasSubsections()) {
      return results;
    }

    ArrayList<ConfigSection> sections = section.getSubsections();
    for (int i=0; i<sections.size(); i++)
      results.add(sections.get(i).getName());

    return results;
  }

  /**
   * Get the KDC hosts of a realm.
   *
   * @param realm The target realm to get KDC hosts for.
   *
   * @return A list of KDC's for a realm.
   * @throws Exception If an error occurs or no KDC was found.
   */

  public ArrayList<String> getKdcsForRealm(String realm) throws Exception {
    ArrayList<String> kdcHosts = new ArrayList<String>();

    // Get KDC's from the Kerberos configuration file.
    try {
      // Any lookup failure is wrapped in KerberosException. An empty result goes to noKdcError.
      kdcHosts = lookupKdcs(realm);
    } catch (Exception e) {
      throw new KerberosException(e);
    }

    if (kdcHosts == null || kdcHosts.size() < 1)
      throw noKdcError(realm);

    return kdcHosts;
  }

  /**
   * Add an intermediate KDC.
   *
   * @param realm The realm.
   * @param kdc The KDC host.
   * @param port The KDC port.
   */
  public void addIntermediateKdc(String realm, String kdc, int port) {
    if (intermediateKdcs == null)
      intermediateKdcs = new ArrayList<IntermediateKdc>();
    intermediateKdcs.add(new IntermediateKdc(realm, kdc, port));
  }

  /**
   * @return the intermediateKdcs
   */
  public ArrayList<IntermediateKdc> getIntermediateKdcs() {
    return intermediateKdcs;
  }

  /**
   * Throw the no KDC error.
   *
   * @param realm The target realm.
   *
   * @return Never returns.
   * @throws Exception Always.
   */

  public static Exception noKdcError(String realm) throws Exception {
    StringBuilder b = new StringBuilder();
    b.append("Kerberos Error: ")
     .append("Cannot find a valid KDC host for Kerberos Realm ")
     .append(realm)
     .append(" from specified properties or krb5.conf/krb5.ini");
    // Always throws; no value is ever returned.
    throw new Exception(b.toString());
  }

  /**
   * Resolve the canonical name of the server host, or the host itself
   * if it cannot be resolved.
   *
   * @return The resolved host.
   * @throws Exception If a resolution error occurred
   */

  private String resolveServerHost() throws Exception {
    String resolvedHost = serverHost;

    // A resolution failure is ignored and the unresolved serverHost is kept.
    try {
      resolvedHost = InetAddress.getByName(serverHost).getCanonicalHostName();
    } catch (Exception e) {
    }

    return resolvedHost;
  }

  /**
   * Look up KDC's associated with a particular realm in the Kerberos
   * configuration file. The path given by the {@code KRB5_CONFIG} environment
   * variable is used when it exists; otherwise the default location for
   * Windows or Unix is used.
   *
   * @param realmName
   *          The realm to check for.
   *
   * @return A list of KDC's.
   * @throws Exception If an error occurs.
   */

  private ArrayList<String> lookupKdcs(String realmName) throws Exception {
    ArrayList<String> kdcHosts = new ArrayList<String>();

    String configFile = System.getenv(ENV_CONFIG_VAR);
    if (PlatformUtils.isEmpty(configFile) || !PlatformUtils.fileExists(configFile)){
      String osFamily = PlatformUtils.getOsFamily();
      if (osFamily.startsWith("Windows"))
        configFile = WINDOWS_CONFIG_PATH;
      else if (osFamily.startsWith("Unix"))
        configFile = UNIX_CONFIG_PATH;
    }

    // Read the KDC's from the config file if it exists.
    if (PlatformUtils.fileExists(configFile)) {
      kdcHosts = readKdcsFromConfig(realmName, configFile);
    }

    return kdcHosts;
  }

  /**
   * Read kdcs.
   *
   * @param realm The target realm.
   * @param configFile The config file.
   * @return The list of kdcs.
   * @throws Exception If an error occurs.
   */

  private ArrayList<String> readKdcsFromConfig(String realm, String configFile) throws Exception {
    Krb5Config config  = new Krb5Config();
    new ConfigFileParser(config).parse(configFile);

    // Get realms from the root section of the configuration.
    ConfigSection section = config.getSection(REALMS_KEY);
    ArrayList<String> kdcs = new ArrayList<String>();
    // An unknown realm leaves the list empty.
    if (section != null)
      // Get KDC's from realm.
      section.collectValues(realm, KDC_KEY, kdcs);

    return kdcs;
  }

  /**
   * If the Kerberos principal contains an '@' always use it.
   * Otherwise qualify a non-empty name with the realm, when one is given.
   * 
   * @param principalPath The principal path.
   * @param realmName The realm.
   * @return The fully qualified user name which will generally be a Kerberos principal.
   */

  private String qualifyPrincipal(String principalPath, String realmName) {
    String qualifiedUser = principalPath;

    if (qualifiedUser.indexOf('@') < 0 && !PlatformUtils.isEmpty(principalPath) && !PlatformUtils.isEmpty(realmName)) {
      qualifiedUser = principalPath + "@" + realmName;
    }

    return qualifiedUser;
  }

  /**
   * Normalize the service principal. The realm is removed and a _HOST
   * host part is replaced by the resolved server host.
   *
   * @param oldSPN A principal that needs to be normalized.
   * @return The newly normalized SPN.
   */

  private String normalizePrincipal(String oldSPN) {
    String returnVal = oldSPN;

    // Any failure below returns the input SPN unchanged.
    try {
      // If the SPN is fully qualified, then remove the realm.
      String tempSPN = oldSPN;
      // '@' at index 0 is not treated as a realm separator. "HTTP/_HOST@REALM" becomes "HTTP/"
      // followed by the resolved host.
      if (tempSPN.indexOf('@') > 0)
        tempSPN = tempSPN.substring(0, tempSPN.indexOf('@'));

      // Process service and host parts of the name.
      StringBuilder builder = new StringBuilder();
      int slash = tempSPN.indexOf('/');
      // With no slash, or a slash at index 0, the name is kept whole.
      if (slash > 0) {

        // Get everything before the slash.
        String sub = tempSPN.substring(0, slash) + "/";

        // Resolve a _HOST SPN specification to the appropriate host.
        String temp = tempSPN.substring(slash + 1);
        // Only the exact, case-sensitive text "_HOST" is replaced.
        if (temp.equals("_HOST"))
          temp = resolveServerHost();

        // Build a Kerberos SPN.
        builder.append(sub).append(temp);
      }
      else
        builder.append(tempSPN);

      // Return the built up SPN.
      returnVal = builder.toString();
    }
    catch (Exception e) {
    }


    return returnVal;
  }
}
