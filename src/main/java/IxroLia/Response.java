/*
 * Base class for each kind of reply, which writes itself onto the output stream.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The answer to a client command, as it is written to the wire.
 */
abstract class Response {
  public abstract void write(OutputStream out) throws IOException;
}
