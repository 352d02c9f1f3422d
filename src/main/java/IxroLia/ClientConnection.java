/*
 * Holds the numeric id of one connected client, fixed at construction.
 */
package IxroLia;

/**
 * One client connected to the MySQL-protocol server.
 */
class ClientConnection {
  private final long id;

  public ClientConnection(long id) {
    this.id = id;
  }

  public long getId() {
    return this.id;
  }
}
