/*
 * A runtime exception carrying a numeric Kerberos error code that callers read with getCode. The
 * constructor that takes only a cause uses PlatformUtils.describe for the message and always sets
 * code 0.
 */
package IxroLia;

/**
 * A Kerberos failure with its error code: 201 for a KDC that did not answer in time, 700 for a
 * system error while talking to a KDC, 900 plus the KRB-ERROR code for an error the KDC sent
 * (952 for a response too big), and 0 when no code applies.
 */
public class KerberosException extends RuntimeException
{
   private final int code;

   public KerberosException(int code, String message)
   {
      super(message);
      this.code = code;
   }

   public KerberosException(int code, String message, Throwable cause)
   {
      super(message, cause);
      this.code = code;
   }

   public KerberosException(Throwable cause)
   {
      super(cause == null ? null : PlatformUtils.describe(cause), cause);
      this.code = 0;
   }

   public int getCode()
   {
      return code;
   }
}
