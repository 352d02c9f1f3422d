/*
 * Shares one log stream and verbosity across a server's connection handlers; each message is
 * prefixed with its connection id.
 */
package IxroLia;

import java.io.PrintStream;

/**
 * What the handlers of one MySQL-protocol server share: its log, with a verbosity of 1 (errors
 * only) or 2 (informational).
 */
class ServerContext {
  private final int verbosity;
  private final PrintStream log;

  public ServerContext(int verbosity, PrintStream log) {
    this.verbosity = verbosity;
    this.log = log;
  }

  /**
   * Write a message of the given level for a connection, if the verbosity reaches that level.
   */
  public void log(int level, long connectionId, String message) {
    // Example: verbosity 1 prints level-1 messages and drops level-2 ones.
    if (level <= this.verbosity) {
      this.log.println("[" + connectionId + "] " + message);
    }
  }
}
