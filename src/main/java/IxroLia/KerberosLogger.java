/*
 * Forwards log messages to an optional LogListener, passing only those whose priority does not
 * exceed the listener's current level.
 */
package IxroLia;

/**
 * Passes Kerberos log messages to a listener when their priority is within its log level.
 */
public class KerberosLogger
{
   private final LogListener listener;

   public KerberosLogger(LogListener listener)
   {
      this.listener = listener;
   }

   public int getLogLevel()
   {
      // Without a listener the level is 0, and log drops every message.
      return listener == null ? 0 : listener.getLogLevel();
   }

   public void log(String message, int priority)
   {
      if (listener != null && priority <= listener.getLogLevel())
         listener.log(message, priority);
   }
}
