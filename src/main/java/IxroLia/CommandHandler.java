/*
 * Base for command handlers. Each instance is bound to the server context and one client
 * connection at construction. Subclasses implement execute to turn a parsed CommandPacket into the
 * Response sent back.
 */
package IxroLia;

/**
 * Handles one command a client sends to the MySQL-protocol server and gives the response.
 */
abstract class CommandHandler {
  protected final ServerContext server;
  protected final ClientConnection connection;

  protected CommandHandler(ServerContext server, ClientConnection connection) {
    this.server = server;
    this.connection = connection;
  }

  /**
   * Run the command.
   *
   * @param packet The command packet.
   *
   * @return The response to send to the client.
   *
   * @throws Exception if the command fails.
   */
  public abstract Response execute(CommandPacket packet) throws Exception;
}
