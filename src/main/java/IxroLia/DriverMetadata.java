/*
 * Holds the static data a JDBC driver reports about itself: identity strings, a catalog of every
 * connection property, lists of property keys that need masking, the SQL features and operators it
 * advertises, and product details looked up by key. getConnectionProperties rebuilds the catalog
 * as one flat string array on every call and passes it to PropertyDescriptorSet.
 * getSupportedFeatures and getSqlOperators build their values on first call and return the cached
 * result after that. The masking arrays are separate from the PASSWORD and SENSITIVE tags inside
 * the catalog, so adding a key to one does not add it to the other.
 */
package IxroLia;

import java.util.ArrayList;
import java.util.List;

public class DriverMetadata{
  /**
   * These identity fields are public and non-final, so any code may reassign them. Within this
   * class only datasourceName is read, by getProductInfo for the Datasource key.
   */
  public static String buildId = "7930";
  public static String jdbcPackage = "cdata.jdbc.mongodb";
  public static String productCode = "DGRGV";
  public static String datasourceName = "MongoDB";

  public static String urlPrefix = "jdbc:mongodb:";

  public static String copyrightHolder = "Vendorco Ltd.";
  public static String vendorWebsite = "www.vendorco.example";
  public static String rightsNotice = "All rights reserved.";
  public static String jarFileName = "cdata.jdbc.mongodb.jar";

  // Lists of properties that require special treatment.
  private static String[] passwordProperties = new String[] {"FirewallPassword", "OdaPassword", "Password", "PWD", "SSHClientCertPassword", "SSHPassword", "SSLClientCertPassword"};
  /**
   * Like the password array above, this is matched by key name and is separate from the tags in
   * the catalog. Of the password keys, OdaPassword and PWD have no catalog entry. Of these secret
   * keys only SSLClientCert has one, and it is the entry tagged SENSITIVE.
   */
  private static String[] secretProperties = new String[] {"OAuthEncryptKey", "OEMKey", "PLI", "SSLClientCert"};
  /**
   * Both stay empty arrays rather than null, so their getters always return something a caller can
   * iterate.
   */
  private static String[] reservedProperties = new String[] {};
  private static String[] deprecatedProperties = new String[] {};

  // SQL features
  private static String[] sqlOperators;
  /**
   * This field and sqlOperators start as null and are set only by their getters on first use.
   */
  private static String supportedFeatures;

  /**
   * Builds the property catalog as one flat list in which every property takes exactly 14
   * consecutive strings, then wraps the array in a PropertyDescriptorSet. The grouping holds
   * throughout, so an entry must be added or removed as a whole group of 14; otherwise every later
   * property shifts out of alignment. The 80 properties give 1120 strings. A new list and set are
   * built on each call and nothing is cached.
   */
  public static PropertyDescriptorSet getConnectionProperties() {
    // The list is raw, so the element type is not checked when adding. The final toArray into a
    // String array would throw ArrayStoreException if anything other than a String were added.
    List l = new ArrayList();
    // Slot order, as in this first group: display name, description, type, comma-separated allowed
    // values (empty when free-form), default, category label, a true/false flag that is true only
    // for Server, Port, User, Password and Database, a slot left empty, a slot holding false, a
    // tag of PASSWORD, SENSITIVE or empty, the property key, the position within the category, the
    // category number, and a condition on another key.
    l.add("Auth Scheme");
    l.add("The authentication mechanism that MongoDB will use to authenticate the connection.");
    l.add("String");
    l.add("MONGODB-CR,SCRAM-SHA-1,SCRAM-SHA-256,PLAIN,GSSAPI,NONE");
    l.add("NONE");
    l.add("Authentication");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("AuthScheme");
    // Positions within Authentication run from 2 to 14 with gaps at 9, 12 and 13. They work as
    // sort keys, not contiguous indices, so a new entry can be slotted between existing numbers.
    l.add("2");
    // Category numbers pair with labels: Authentication 1, Kerberos 15, SSL 20, SSH 21, Firewall
    // 25, Logging 30, Schema 35, Caching 40 and Miscellaneous 99. A new property should carry the
    // number that matches its label.
    l.add("1");
    l.add("");
    l.add("Server");
    l.add("The host name or IP address of the server hosting the MongoDB database.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("true");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Server");
    l.add("3");
    l.add("1");
    l.add("");
    l.add("Port");
    l.add("The port for the MongoDB database.");
    l.add("String");
    l.add("");
    l.add("27017");
    l.add("Authentication");
    l.add("true");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Port");
    l.add("4");
    l.add("1");
    l.add("");
    l.add("User");
    l.add("The MongoDB user account used to authenticate.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("true");
    l.add("");
    l.add("false");
    l.add("");
    l.add("User");
    l.add("5");
    l.add("1");
    // A condition has the form Key=values, naming another property key. This one lists all six
    // allowed AuthScheme values, so whatever scheme is chosen satisfies it.
    l.add("AuthScheme=MONGODB-CR,SCRAM-SHA-1,SCRAM-SHA-256,PLAIN,GSSAPI,NONE");
    l.add("Password");
    l.add("The password used to authenticate the user.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("true");
    l.add("");
    l.add("false");
    // A PASSWORD tag in the tenth slot marks this entry. The same key must also be present in
    // passwordProperties, which this method neither reads nor updates.
    l.add("PASSWORD");
    l.add("Password");
    l.add("6");
    l.add("1");
    l.add("AuthScheme=MONGODB-CR,SCRAM-SHA-1,SCRAM-SHA-256,PLAIN,GSSAPI,NONE");
    l.add("Database");
    l.add("The name of the MongoDB database.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("true");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Database");
    l.add("7");
    l.add("1");
    l.add("");
    l.add("Use SSL");
    l.add("This field sets whether SSL is enabled.");
    // Boolean-typed entries still store their default as text, here false, like every other slot
    // in the list.
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Authentication");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("UseSSL");
    l.add("8");
    l.add("1");
    l.add("");
    l.add("Auth Database");
    l.add("The name of the MongoDB database for authentication.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("AuthDatabase");
    l.add("10");
    l.add("1");
    l.add("");
    l.add("Replica Set");
    l.add("This property allows you to specify multiple servers in addition to the one configured in Server and Port . Specify both a server name and port; separate servers with a comma.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("ReplicaSet");
    l.add("11");
    l.add("1");
    l.add("");
    l.add("DNS Server");
    l.add("Specify the DNS server when resolving MongoDB seed list.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Authentication");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("DNSServer");
    l.add("14");
    l.add("1");
    l.add("");
    l.add("Kerberos KDC");
    l.add("The Kerberos Key Distribution Center (KDC) service used to authenticate the user.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosKDC");
    // Kerberos positions step by 5, from 5 through 35, which leaves room to insert entries between
    // them without renumbering.
    l.add("5");
    l.add("15");
    l.add("");
    l.add("Kerberos Realm");
    l.add("The Kerberos Realm used to authenticate the user with.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosRealm");
    l.add("10");
    l.add("15");
    l.add("");
    l.add("Kerberos SPN");
    l.add("The service principal name (SPN) for the Kerberos Domain Controller.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosSPN");
    l.add("15");
    l.add("15");
    l.add("");
    l.add("Kerberos Keytab File");
    l.add("The Keytab file containing your pairs of Kerberos principals and encrypted keys.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosKeytabFile");
    l.add("20");
    l.add("15");
    l.add("");
    l.add("Kerberos Service Realm");
    l.add("The Kerberos realm of the service.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosServiceRealm");
    l.add("25");
    l.add("15");
    l.add("");
    l.add("Kerberos Service KDC");
    l.add("The Kerberos KDC of the service.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosServiceKDC");
    l.add("30");
    l.add("15");
    l.add("");
    l.add("Kerberos Ticket Cache");
    l.add("The full file path to an MIT Kerberos credential cache file.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Kerberos");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("KerberosTicketCache");
    l.add("35");
    l.add("15");
    l.add("");
    l.add("SSL Client Cert");
    l.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSL");
    l.add("false");
    l.add("");
    l.add("false");
    // SENSITIVE is the second tag in use, and SSLClientCert is the only property carrying it.
    l.add("SENSITIVE");
    l.add("SSLClientCert");
    l.add("1");
    l.add("20");
    l.add("");
    l.add("SSL Client Cert Type");
    l.add("The type of key store containing the TLS/SSL client certificate.");
    l.add("String");
    l.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
    l.add("USER");
    l.add("SSL");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSLClientCertType");
    l.add("2");
    l.add("20");
    // NotEmpty as the condition value refers to the named property having any value, not to a
    // specific value. SSLClientCertType, SSLClientCertPassword and SSLClientCertSubject all depend
    // on SSLClientCert this way.
    l.add("SSLClientCert=NotEmpty");
    l.add("SSL Client Cert Password");
    l.add("The password for the TLS/SSL client certificate.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSL");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("PASSWORD");
    l.add("SSLClientCertPassword");
    l.add("3");
    l.add("20");
    l.add("SSLClientCert=NotEmpty");
    l.add("SSL Client Cert Subject");
    l.add("The subject of the TLS/SSL client certificate.");
    l.add("String");
    l.add("");
    l.add("*");
    l.add("SSL");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSLClientCertSubject");
    l.add("4");
    l.add("20");
    l.add("SSLClientCert=NotEmpty");
    l.add("SSL Server Cert");
    l.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSL");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSLServerCert");
    l.add("11");
    l.add("20");
    l.add("");
    l.add("SSH Auth Mode");
    l.add("The authentication method to be used to log on to an SFTP server.");
    l.add("String");
    l.add("None,Password,Public_Key");
    l.add("Password");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHAuthMode");
    l.add("1");
    l.add("21");
    // SSH conditions form a chain. Auth mode, server, port, user and fingerprint depend on
    // UseSSH=true. The client-cert entries depend on SSHAuthMode=Public_Key, and SSHPassword
    // depends on SSHAuthMode=Password.
    l.add("UseSSH=true");
    l.add("SSH Client Cert");
    l.add("A certificate to be used for authenticating the user.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHClientCert");
    l.add("2");
    l.add("21");
    l.add("SSHAuthMode=Public_Key");
    l.add("SSH Client Cert Password");
    l.add("The password of the SSHClientCert certificate if it has one.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("PASSWORD");
    l.add("SSHClientCertPassword");
    l.add("3");
    l.add("21");
    l.add("SSHAuthMode=Public_Key");
    l.add("SSH Client Cert Subject");
    l.add("The subject of the SSH client certificate.");
    l.add("String");
    l.add("");
    l.add("*");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHClientCertSubject");
    l.add("4");
    l.add("21");
    l.add("SSHAuthMode=Public_Key");
    l.add("SSH Client Cert Type");
    l.add("The type of SSHClientCert certificate.");
    l.add("String");
    // This allowed-value list differs from SSLClientCertType's. It adds P7BBLOB and PPKBLOB and
    // orders some entries differently, so editing one list does not carry over to the other.
    l.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P7BFILE,P7BBLOB,SSHPUBLIC_KEY_FILE,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB");
    l.add("PUBLIC_KEY_FILE");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHClientCertType");
    l.add("5");
    l.add("21");
    l.add("SSHAuthMode=Public_Key");
    l.add("SSH Server");
    l.add("The SSH server.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHServer");
    l.add("6");
    l.add("21");
    l.add("UseSSH=true");
    l.add("SSH Port");
    l.add("The SSH port.");
    l.add("String");
    l.add("");
    l.add("22");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHPort");
    l.add("7");
    l.add("21");
    l.add("UseSSH=true");
    l.add("SSH User");
    l.add("The SSH user.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHUser");
    l.add("8");
    l.add("21");
    l.add("UseSSH=true");
    l.add("SSH Password");
    l.add("The SSH password.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("PASSWORD");
    l.add("SSHPassword");
    l.add("9");
    l.add("21");
    l.add("SSHAuthMode=Password");
    l.add("SSH Server Fingerprint");
    l.add("The SSH server fingerprint.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SSHServerFingerprint");
    l.add("10");
    l.add("21");
    l.add("UseSSH=true");
    l.add("Use SSH");
    l.add("Whether to tunnel the MongoDB connection over SSH. Use SSH.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("SSH");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("UseSSH");
    // UseSSH is added after the entries whose conditions already name it. A condition may
    // therefore refer to a key defined later in the list.
    l.add("15");
    l.add("21");
    l.add("");
    l.add("Firewall Type");
    l.add("The protocol used by a proxy-based firewall.");
    l.add("String");
    l.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    l.add("NONE");
    l.add("Firewall");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FirewallType");
    l.add("1");
    l.add("25");
    l.add("");
    l.add("Firewall Server");
    l.add("The name or IP address of a proxy-based firewall.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Firewall");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FirewallServer");
    l.add("2");
    l.add("25");
    // Several values after the equals sign mean any of them matches. FirewallServer matches
    // TUNNEL, SOCKS4 or SOCKS5, which leaves out only the default NONE. Port, user and password
    // then depend on FirewallServer=NotEmpty, giving a two-step chain from FirewallType.
    l.add("FirewallType=TUNNEL,SOCKS4,SOCKS5");
    l.add("Firewall Port");
    l.add("The TCP port for a proxy-based firewall.");
    // FirewallPort is typed Integer with default 0, while the database Port and SSHPort are typed
    // String. The type slot is set per entry, not inferred from the value.
    l.add("Integer");
    l.add("");
    l.add("0");
    l.add("Firewall");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FirewallPort");
    l.add("3");
    l.add("25");
    l.add("FirewallServer=NotEmpty");
    l.add("Firewall User");
    l.add("The user name to use to authenticate with a proxy-based firewall.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Firewall");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FirewallUser");
    l.add("4");
    l.add("25");
    l.add("FirewallServer=NotEmpty");
    l.add("Firewall Password");
    l.add("A password used to authenticate to a proxy-based firewall.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Firewall");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("PASSWORD");
    l.add("FirewallPassword");
    l.add("5");
    l.add("25");
    l.add("FirewallServer=NotEmpty");
    l.add("Logfile");
    l.add("A filepath which designates the name and location of the log file.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Logging");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Logfile");
    l.add("1");
    l.add("30");
    l.add("");
    l.add("Verbosity");
    l.add("The verbosity level that determines the amount of detail included in the log file.");
    l.add("String");
    l.add("");
    l.add("1");
    l.add("Logging");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Verbosity");
    l.add("5");
    l.add("30");
    l.add("");
    l.add("Log Modules");
    l.add("Core modules to be included in the log file.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Logging");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("LogModules");
    l.add("6");
    l.add("30");
    l.add("");
    l.add("Max Log File Size");
    l.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB).");
    l.add("String");
    l.add("");
    l.add("100MB");
    l.add("Logging");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("MaxLogFileSize");
    l.add("10");
    l.add("30");
    // MaxLogFileSize and MaxLogFileCount depend on Logfile having a value. Their defaults, 100MB
    // and -1, are stored as text like every other slot.
    l.add("Logfile=NotEmpty");
    l.add("Max Log File Count");
    l.add("A string specifying the maximum file count of log files.");
    l.add("Integer");
    l.add("");
    l.add("-1");
    l.add("Logging");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("MaxLogFileCount");
    l.add("11");
    l.add("30");
    l.add("Logfile=NotEmpty");
    l.add("Location");
    l.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    l.add("String");
    l.add("");
    // This default must stay equal to the literal in getDefaultLocation, which getProductInfo
    // reports for DefaultLocation. The two strings are written separately and nothing links them.
    l.add("%APPDATA%\\Vendorco\\MongoDB Data Provider\\Schema");
    l.add("Schema");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Location");
    l.add("1");
    l.add("35");
    l.add("");
    l.add("Browsable Schemas");
    l.add("This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Schema");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("BrowsableSchemas");
    l.add("2");
    l.add("35");
    l.add("");
    l.add("Tables");
    l.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Schema");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Tables");
    l.add("3");
    l.add("35");
    l.add("");
    l.add("Views");
    l.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Schema");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Views");
    l.add("4");
    l.add("35");
    l.add("");
    l.add("Auto Cache");
    l.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("AutoCache");
    l.add("1");
    l.add("40");
    l.add("");
    l.add("Cache Driver");
    l.add("The database driver to be used to cache data.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("CacheDriver");
    l.add("3");
    l.add("40");
    l.add("");
    l.add("Cache Connection");
    l.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("CacheConnection");
    l.add("5");
    l.add("40");
    l.add("");
    l.add("Cache Location");
    l.add("Specifies the path to the cache when caching to a file.");
    l.add("String");
    l.add("");
    // This default is the Location default without its final Schema directory, so cache files and
    // schema files sit in sibling paths under the same parent.
    l.add("%APPDATA%\\Vendorco\\MongoDB Data Provider");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("CacheLocation");
    l.add("10");
    l.add("40");
    l.add("");
    l.add("Cache Tolerance");
    l.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
    l.add("Integer");
    l.add("");
    l.add("600");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("CacheTolerance");
    l.add("15");
    l.add("40");
    l.add("");
    l.add("Offline");
    l.add("Use offline mode to get the data from the cache instead of the live source.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Offline");
    l.add("16");
    l.add("40");
    l.add("");
    l.add("Cache Metadata");
    l.add("This property determines whether or not to cache the table metadata to a file store.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Caching");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("CacheMetadata");
    l.add("20");
    l.add("40");
    l.add("");
    l.add("Batch Size");
    l.add("The maximum size of each batch operation to submit.");
    l.add("Integer");
    l.add("");
    l.add("0");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("BatchSize");
    // From here on, Miscellaneous entries leave the position slot empty and carry only category
    // 99, so no number sets their order within the category.
    l.add("");
    l.add("99");
    l.add("");
    l.add("Connection Life Time");
    l.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
    l.add("Integer");
    l.add("");
    l.add("0");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("ConnectionLifeTime");
    l.add("");
    l.add("99");
    // ConnectionLifeTime and the four Pool entries depend on UseConnectionPooling=true. That
    // property's own default, further down, is False.
    l.add("UseConnectionPooling=true");
    l.add("Connect On Open");
    l.add("This property species whether to connect to the MongoDB when the connection is opened.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("ConnectOnOpen");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Flatten Arrays");
    l.add("By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FlattenArrays");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Flatten Objects");
    l.add("Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON.");
    l.add("Boolean");
    l.add("");
    l.add("true");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("FlattenObjects");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Generate Schema Files");
    l.add("Indicates the user preference as to when schemas should be generated and saved.");
    l.add("String");
    l.add("Never,OnUse,OnStart,OnCreate");
    l.add("Never");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("GenerateSchemaFiles");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Max Rows");
    l.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
    l.add("Integer");
    l.add("");
    l.add("-1");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("MaxRows");
    l.add("");
    l.add("99");
    l.add("");
    l.add("No Cursor Timeout");
    l.add("The server normally times out idle cursors after an inactivity period (10 minutes) to prevent excess memory use. Set this option to prevent that.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("NoCursorTimeout");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Other");
    l.add("These hidden properties are used only in specific use cases.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Other");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Pagesize");
    l.add("The maximum number of results to return per page from MongoDB.");
    l.add("Integer");
    l.add("");
    l.add("4096");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Pagesize");
    l.add("");
    l.add("");
    l.add("");
    l.add("Pool Idle Timeout");
    l.add("The allowed idle time for a connection before it is closed.");
    l.add("Integer");
    l.add("");
    l.add("60");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("PoolIdleTimeout");
    l.add("");
    l.add("99");
    l.add("UseConnectionPooling=true");
    l.add("Pool Max Size");
    l.add("The maximum connections in the pool.");
    l.add("Integer");
    l.add("");
    l.add("100");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("PoolMaxSize");
    l.add("");
    l.add("99");
    l.add("UseConnectionPooling=true");
    l.add("Pool Min Size");
    l.add("The minimum number of connections in the pool.");
    l.add("Integer");
    l.add("");
    l.add("1");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("PoolMinSize");
    l.add("");
    l.add("99");
    l.add("UseConnectionPooling=true");
    l.add("Pool Wait Time");
    l.add("The max seconds to wait for an available connection.");
    l.add("Integer");
    l.add("");
    l.add("60");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("PoolWaitTime");
    l.add("");
    l.add("99");
    l.add("UseConnectionPooling=true");
    l.add("Pseudo Columns");
    l.add("This property indicates whether or not to include pseudo columns as columns to the table.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("PseudoColumns");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Query Passthrough");
    l.add("This option passes the query to MongoDB as-is.");
    l.add("Boolean");
    l.add("");
    // Boolean defaults appear both as false and as False or True here and in SupportEnhancedSQL
    // and UseConnectionPooling. Code that reads these defaults should compare them without regard
    // to case.
    l.add("False");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("QueryPassthrough");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Readonly");
    l.add("You can use this property to enforce read-only access to MongoDB from the provider.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Readonly");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Read Preference");
    l.add("Set this to a strategy for reading from a replica set. Accepted values are primary, primaryPreferred, secondary, secondaryPreferred, and nearest.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("ReadPreference");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Row Scan Depth");
    l.add("The maximum number of rows to scan to look for the columns available in a table.");
    l.add("Integer");
    l.add("");
    l.add("100");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("RowScanDepth");
    l.add("");
    l.add("");
    l.add("");
    l.add("RTK");
    l.add("The runtime key used for licensing.");
    l.add("String");
    l.add("");
    l.add("");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("RTK");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Slave OK");
    l.add("This property sets whether the provider is allowed to read from secondary (slave) servers.");
    l.add("Boolean");
    l.add("");
    l.add("false");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SlaveOK");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Support Enhanced SQL");
    l.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.");
    l.add("Boolean");
    l.add("");
    l.add("True");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("SupportEnhancedSQL");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Timeout");
    l.add("The value in seconds until the timeout error is thrown, canceling the operation.");
    l.add("Integer");
    l.add("");
    l.add("60");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("Timeout");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Type Detection Scheme");
    l.add("Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection.");
    l.add("String");
    l.add("");
    l.add("RowScan");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("TypeDetectionScheme");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Use Connection Pooling");
    l.add("This property enables connection pooling.");
    l.add("Boolean");
    l.add("");
    l.add("False");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("UseConnectionPooling");
    l.add("");
    l.add("99");
    l.add("");
    l.add("Use Find API");
    l.add("Execute MongoDB queries using db.collection.find().");
    l.add("String");
    l.add("");
    l.add("False");
    l.add("Miscellaneous");
    l.add("false");
    l.add("");
    l.add("false");
    l.add("");
    l.add("UseFindAPI");
    l.add("");
    l.add("99");
    l.add("");
    // Passing a String array sized to the list makes toArray fill and return that same array, 1120
    // entries long. The cast is needed only because the raw list's toArray is typed to Object[].
    return new PropertyDescriptorSet((String[])l.toArray(new String[l.size()]));
  }

  /**
   * Delegates to SettingRegistry.lookup and passes the name unchanged. This class adds no lookup
   * rules of its own.
   */
  public static Setting lookupSetting(String name) {
    return SettingRegistry.lookup(name);
  }

  /**
   * Each of these getters returns the stored array itself, not a copy. A caller that writes into
   * it changes what every later caller receives.
   */
  public static String[] getPasswordProperties() {
    return passwordProperties;
  }

  public static String[] getSecretProperties() {
    return secretProperties;
  }

  public static String[] getReservedProperties() {
    return reservedProperties;
  }

  public static String[] getDeprecatedProperties() {
    return deprecatedProperties;
  }

  /**
   * Creates a ProviderConnection and applies the FIPS option to it as a connection string. The
   * instance is not stored and is dropped when the method returns, so any lasting effect must come
   * from what applyConnectionString does inside ProviderConnection.
   */
  public static void enableFipsCompliance() {
    ProviderConnection connection = new ProviderConnection();
    connection.applyConnectionString("UseFIPSCompliantAPI=true");
  }

  /**
   * Sets a fixed comma-separated feature list on first call and returns the same string
   * afterwards. The list ends with a trailing comma. String.split drops the resulting empty last
   * token, but a hand-written tokenizer may keep it.
   */
  public static String getSupportedFeatures() {
    // There is no locking. Two threads on the first call can both assign, but they assign the same
    // literal, so callers get the same content either way.
    if(supportedFeatures == null)
      supportedFeatures = "bulkupdate,bulkdelete,bulkinsert,innerjoins,aggs,count,distinct,countdistinct,orderby,offset,limit,like,groupby,having,jsonextract,xmlextract,select,insert,update,delete,drop,create,multipleschemas,";
    return supportedFeatures;
  }

  /**
   * Builds the twelve comparison and logical operators once and caches the resulting array. Later
   * calls return that same instance, so any write into it is seen by every caller.
   */
  public static String[] getSqlOperators() {
    if(sqlOperators == null) {
      ArrayList ops = new ArrayList();
      ops.add("=");
      ops.add(">");
      ops.add("<");
      ops.add(">=");
      ops.add("<=");
      ops.add("<>");
      ops.add("!=");
      ops.add("LIKE");
      ops.add("IN");
      ops.add("NOT IN");
      ops.add("AND");
      ops.add("OR");
      // Passing a zero-length String array makes toArray allocate a new String array of the list's
      // size, here 12.
      sqlOperators = (String[])ops.toArray(new String[0]);
    }
    return sqlOperators;
  }

  /**
   * Answers a fixed set of keys, matched without regard to case by calling equalsIgnoreCase on
   * each literal in turn. A null key matches nothing and returns null, as does any unknown key.
   * For example, getProductInfo("version") returns 21.0.7930.0, whose third part equals buildId.
   */
  public static String getProductInfo(String k) {
    if("Product".equalsIgnoreCase(k)) return "Vendorco JDBC Driver for MongoDB 2021";
    if("Edition".equalsIgnoreCase(k)) return "JDBC";
    if("Version".equalsIgnoreCase(k)) return "21.0.7930.0";
    if("Datasource".equalsIgnoreCase(k)) return datasourceName;
    // NodeId, License and SNO are computed on each call by LicenseInterop and LicenseManager. The
    // other keys return literals or simple lookups.
    if("NodeId".equalsIgnoreCase(k)) return LicenseInterop.LIC_GETNODEID();
    if("HelpURL".equalsIgnoreCase(k)) return "https://docs.vendorco.example/help/DGG/jdbc/default.htm";
    if("SKU".equalsIgnoreCase(k)) return "DGG";
    if("Lang".equalsIgnoreCase(k)) return "en";
    if("License".equalsIgnoreCase(k)) return LicenseManager.getLicenseDesc();
    // Location reports the path of the code source this class was loaded from, such as the jar
    // file. Because it comes from URL.getPath, characters like spaces can appear percent-encoded.
    if("Location".equalsIgnoreCase(k)) return DriverMetadata.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    // Environment returns the running JVM's java.version system property, so it reflects the
    // runtime rather than anything built into the driver.
    if("Environment".equalsIgnoreCase(k)) return System.getProperty("java.version");
    if("DataSyncVersion".equalsIgnoreCase(k)) return "Standard";
    if("DataSyncCategory".equalsIgnoreCase(k)) return "Source,Destination";
    if("AppCfg".equalsIgnoreCase(k)) return "";
    if("DefaultLocation".equalsIgnoreCase(k)) return getDefaultLocation();
    if("EnterpriseHubVersion".equalsIgnoreCase(k)) return "Standard";
    if("RealDB".equalsIgnoreCase(k)) return "false";
    if("MarketingCategory".equalsIgnoreCase(k)) return "database,nosql";
    // SNO passes three null arrays to getSerialNumber and turns any exception into null. A null
    // result therefore cannot tell a failed lookup apart from an unrecognized key.
    if("SNO".equalsIgnoreCase(k)) {
      try {
        return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
      } catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  /**
   * Returns null for every code, since no message table sits behind it. Callers must supply their
   * own error text.
   */
  public static String getErrorMessage(int code) {
    return null;
  }

  /**
   * Returns whatever LicenseManager.getTelemetryInstance gives back on each call. Nothing is
   * cached in this class.
   */
  public static Telemetry getTelemetry() {
    return LicenseManager.getTelemetryInstance();
  }

  /**
   * Repeats the Location property's default from the catalog. Changing one literal without the
   * other makes DefaultLocation disagree with that default.
   */
  private static String getDefaultLocation() {
    return "%APPDATA%\\Vendorco\\MongoDB Data Provider\\Schema";
  }
}
