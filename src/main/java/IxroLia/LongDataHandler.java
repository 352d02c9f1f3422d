/*
 * Handles a command that sends one chunk of a long parameter value for a prepared statement,
 * adding each chunk to the value the statement already stores.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class LongDataHandler extends CommandHandler {
private final StatementRegistry statements;

  public LongDataHandler(ServerContext server, ClientConnection connection, StatementRegistry statements) {
    super(server, connection);
    this.statements = statements;
  }

  @Override
  public Response execute(CommandPacket packet) throws Exception {
    server.log(2, connection.getId(), CommandPacket.nameOf(packet.getCommand()) + " " + packet.getStatementId());

    PreparedStatementInfo statement = this.statements.find(packet.getStatementId());

    // An unknown statement id makes the command fail.
    if (statement == null) {
      throw new DatabaseException("Connection", ErrorMessages.format("No prepared SQL statement."));
    }

    int i = packet.getParameterId();
    byte[] chunk = packet.getData();

    // Appends the received chunk to the value already buffered for this parameter.
    if ((i > -1) && (i < statement.parameterTypes.length) && (chunk != null)) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try
      {
        // Example: 4 buffered bytes plus a 3-byte chunk store a new 7-byte array.
        byte[] previous = (byte[])statement.parameterValues[i];

        if (previous != null) {
          stream.write(previous);
        }

        stream.write(chunk);
        statement.parameterValues[i] = stream.toByteArray();
      } finally {
        try {
          stream.close(); } catch (IOException e) {
        }
      }
    }
    // Out-of-range parameter ids and null chunks are ignored, and the reply is empty either way.
    return new EmptyResponse();
  }
}
