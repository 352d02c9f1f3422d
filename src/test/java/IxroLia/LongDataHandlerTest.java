/*
 * Tests LongDataHandler, which handles COM_STMT_SEND_LONG_DATA. It looks up the prepared statement
 * named by the packet's little-endian id in the StatementRegistry and appends the packet's data to
 * one of that statement's parameters. It answers with an EmptyResponse that writes nothing and
 * logs the command under the connection id. The registry is shared between the tests' setup and
 * the handler, so a statement must be added before its packet is handled.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LongDataHandlerTest {
  private static final int MYSQL_TYPE_BLOB = 0xfc;

  /**
   * Captures what the ServerContext logs. Auto-flush is on, so the log can be read as soon as a
   * line is written.
   */
  private final ByteArrayOutputStream log = new ByteArrayOutputStream();
  private final StatementRegistry registry = new StatementRegistry();
  /**
   * Connection id 7 shows up as the "[7]" prefix that the log check expects.
   */
  private final LongDataHandler handler = new LongDataHandler(
    new ServerContext(2, new PrintStream(log, true, StandardCharsets.UTF_8)), new ClientConnection(7), registry);

  /** [0x18][statement id, 4 bytes LE][parameter id, 2 bytes LE][data] */
  private static CommandPacket packet(long statementId, int parameterId, String data) throws DatabaseException {
    byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
    // The packet is 7 header bytes (command, 4-byte statement id, 2-byte parameter id) followed by
    // the data.
    byte[] raw = new byte[7 + bytes.length];
    raw[0] = 0x18;
    // Bytes are written least significant first: 0x01020304 becomes 04 03 02 01.
    for (int i = 0; i < 4; i++)
      raw[1 + i] = (byte) (statementId >>> (8 * i));
    raw[5] = (byte) parameterId;
    raw[6] = (byte) (parameterId >>> 8);
    System.arraycopy(bytes, 0, raw, 7, bytes.length);
    return CommandPacket.parse(raw);
  }

  @Test
  void chunksAreAppendedToTheParameterAndAnsweredWithNothing() throws Exception {
    PreparedStatementInfo statement = new PreparedStatementInfo(1, new int[] {MYSQL_TYPE_BLOB, MYSQL_TYPE_BLOB});
    registry.add(statement);

    handler.execute(packet(1, 0, "abc"));
    // The second chunk is appended to the first, so "abc" then "de" gives "abcde", not a
    // replacement.
    Response response = handler.execute(packet(1, 0, "de"));

    // The parameter id, not the statement id, picks the parameter.
    assertArrayEquals("abcde".getBytes(StandardCharsets.US_ASCII), (byte[]) statement.parameterValues[0]);
    assertNull(statement.parameterValues[1]);
    assertTrue(response instanceof EmptyResponse);
    ByteArrayOutputStream wire = new ByteArrayOutputStream();
    response.write(wire);
    // The response writes no bytes, as the wire protocol expects for this command.
    assertEquals(0, wire.size());
    assertTrue(log.toString(StandardCharsets.UTF_8).contains("[7] COM_STMT_SEND_LONG_DATA 1"));
  }

  @Test
  void largeIdsAreReadLittleEndian() throws Exception {
    // 258 types make index 257 valid. A big-endian read of the statement id would give 0x04030201,
    // which is not in the registry.
    PreparedStatementInfo statement = new PreparedStatementInfo(0x01020304L, new int[258]);
    registry.add(statement);
    handler.execute(packet(0x01020304L, 0x0101, "x"));
    assertArrayEquals(new byte[] {'x'}, (byte[]) statement.parameterValues[257]);
  }

  @Test
  void aParameterOutOfRangeIsSkipped() throws Exception {
    PreparedStatementInfo statement = new PreparedStatementInfo(3, new int[] {MYSQL_TYPE_BLOB});
    registry.add(statement);
    // Parameter 1 does not exist on a one-parameter statement. The chunk is dropped without an
    // error, and the existing parameter stays null.
    assertTrue(handler.execute(packet(3, 1, "abc")) instanceof EmptyResponse);
    assertNull(statement.parameterValues[0]);
  }

  @Test
  void anUnknownStatementFails() throws Exception {
    CommandPacket unknown = packet(9, 0, "abc");
    // A statement id that was never registered fails with a DatabaseException in category
    // "Connection".
    DatabaseException e = assertThrows(DatabaseException.class, () -> handler.execute(unknown));
    assertEquals("Connection", e.getCategory());
    assertEquals("No prepared SQL statement.", e.getMessage());
  }
}
