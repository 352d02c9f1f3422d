/*
 * Splits a raw payload into its fixed little-endian header fields and the data after them, copying
 * the data into a new array. parse is the only way to build a packet. The getters return the
 * parsed values, and getData hands out that internal array itself.
 */
package IxroLia;

import java.util.Arrays;

/**
 * A prepared-statement command of the MySQL protocol, parsed from its payload:
 * [command, 1 byte][statement id, 4 bytes LE][parameter id, 2 bytes LE][data].
 */
class CommandPacket {
  private final int command;
  private final long statementId;
  private final int parameterId;
  private final byte[] data;

  private CommandPacket(int command, long statementId, int parameterId, byte[] data) {
    this.command = command;
    this.statementId = statementId;
    this.parameterId = parameterId;
    this.data = data;
  }

  /**
   * Parse a command payload.
   *
   * @throws DatabaseException if the payload is shorter than the 7-byte header.
   */
  public static CommandPacket parse(byte[] payload) throws DatabaseException {
    if (payload.length < 7) {
      throw new DatabaseException("Connection", "The command packet is too short: " + payload.length + " bytes.");
    }
    // Each byte is masked with 0xFF before shifting so sign extension cannot spread, and the long
    // keeps ids above 0x7FFFFFFF positive. Bytes 01 00 00 80 give 0x80000001 = 2147483649.
    long statementId = (payload[1] & 0xFFL) | (payload[2] & 0xFFL) << 8 | (payload[3] & 0xFFL) << 16
      | (payload[4] & 0xFFL) << 24;
    // Two bytes give 0 to 65535; bytes 03 01 give 0x0103 = 259.
    int parameterId = (payload[5] & 0xFF) | (payload[6] & 0xFF) << 8;
    byte[] data = Arrays.copyOfRange(payload, 7, payload.length);
    return new CommandPacket(payload[0] & 0xFF, statementId, parameterId, data);
  }

  /**
   * @return The protocol name of a command code: COM_STMT_SEND_LONG_DATA for 0x18, else COM_0x and
   *         the code in hex.
   */
  public static String nameOf(int command) {
    switch (command) {
      case 0x18: return "COM_STMT_SEND_LONG_DATA";
      default: return "COM_0x" + Integer.toHexString(command);
    }
  }

  public int getCommand() {
    return this.command;
  }

  public long getStatementId() {
    return this.statementId;
  }

  public int getParameterId() {
    return this.parameterId;
  }

  public byte[] getData() {
    return this.data;
  }
}
