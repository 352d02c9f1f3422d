/*
 * Wraps java.util.Base64. The MIME encoder breaks lines at 76 characters with CRLF, and the basic
 * encoder gives a single line.
 */
package IxroLia;

import java.util.Base64;

/**
 * Base64 encoding.
 */
public final class Base64Codec
{
   private Base64Codec()
   {
   }

   /** The Base64 text of data, broken into 76-character lines when lineBreaks is true. */
   public static byte[] encode(byte[] data, boolean lineBreaks)
   {
      return lineBreaks ? Base64.getMimeEncoder().encode(data) : Base64.getEncoder().encode(data);
   }
}
