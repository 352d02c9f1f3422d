package IxroLia;

/**
 * The service endpoint represents a single path within our service that
 * serves up data.
 */

class ServiceEndpoint {

  /**
   * This is the default public path.
   */

  public String path;

  /**
   * This is the public host name.
   */

  public String host;

  /**
   * This is a path prefix to use.
   */

  public String prefix;

  /**
   * This is the public host and the public path together.
   */

  public String hostAndPath;

  /**
   * Not used by this class.
   */

  private String spare;

  /**
   * Basic constructor with nothing populated.
   */

  public ServiceEndpoint() {
    path     = "";
    host     = "";
    prefix = "";
    hostAndPath = "";
  }

  /**
   * Basic constructor for just a path.
   *
   * @param path The path.
   */

  public ServiceEndpoint(String path) {
    this.path     = path;
    this.host     = "";
    this.prefix = "";
    // With no host, hostAndPath is just the path, the same result setHost("") gives.
    this.hostAndPath = path;
  }

  /**
   * General parameterized constructor.
   *
   * @param host The public host name.
   * @param path The default public path.
   * @param prefix The attached path.
   */

  public ServiceEndpoint(String host, String path, String prefix) {
    this.path     = path;
    this.prefix = prefix;
    // setHost builds hostAndPath from path, so path must be assigned first. host must not be null.
    setHost(host);
  }

  /**
   * All attribute constructor.
   *
   * @param host The public host name.
   * @param path The default public path.
   * @param prefix The attached path.
   * @param hostAndPath The public host and default public path
   */

  public ServiceEndpoint(String host, String path, String prefix, String hostAndPath) {
    this.path     = path;
    this.host     = host;
    this.prefix = prefix;
    this.hostAndPath = hostAndPath;
  }

  /**
   * Copy constructor.
   *
   * @param endpoint The endpoint to copy.
   */

  public ServiceEndpoint(ServiceEndpoint endpoint) {
    path     = endpoint.path;
    host     = endpoint.host;
    prefix = endpoint.prefix;
    hostAndPath = endpoint.hostAndPath;
  }

  /**
   * Return the full path.
   *
   * @return The full path.
   */

  public String getFullPath() {
    String fullPath = path;
    // A "/" is inserted only for a non-empty prefix without a trailing slash. Prefix "/api" and
    // path "data" give "/api/data", prefix "/api/" gives the same, and an empty prefix gives
    // "data".
    if (prefix.length() > 0 && !prefix.endsWith("/"))
      fullPath = "/" + fullPath;
    return prefix + fullPath;
  }

  /**
   * Set the host.
   *
   * @param host The host.
   */

  public void setHost(String host) {
    this.host = host;

    // Host "svc" with path "/data" gives hostAndPath "svc:/data".
    if (this.host.length() > 0)
      this.hostAndPath = this.host + ":" + path;
    else
      this.hostAndPath = path;
  }

  /**
   * Set the default public path.
   *
   * @param path The default public path.
   */

  public void setPath(String path) {
    this.path = path;
    // Recomputes hostAndPath so it follows the new path.
    setHost(host);
  }

  /**
   * Determine if a given public path, host:public path, or full path
   * matches this endpoint, ignoring case.
   *
   * @param hostPath The target host path of host/path.
   * @return True if the target is matched by this endpoint.
   */

  public boolean matches(String hostPath) {
    // A null hostPath fails the first two tests and then throws NullPointerException on the last.
    return (hostAndPath.equalsIgnoreCase(hostPath) || path.equalsIgnoreCase(hostPath) || hostPath.equalsIgnoreCase(getFullPath()));
  }
}
