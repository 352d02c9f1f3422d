/*
 * Answers a command with no bytes: write leaves the output stream untouched.
 */
package IxroLia;

import java.io.OutputStream;

/**
 * The answer to a command that the protocol answers with nothing: no bytes are written.
 */
class EmptyResponse extends Response {
  @Override
  public void write(OutputStream out) {
  }
}
