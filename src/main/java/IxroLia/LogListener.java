/*
 * A listener that receives log messages with a priority and reports its current log level.
 */
package IxroLia;

/**
 * Receives log messages. Messages with a priority above getLogLevel() are not passed on.
 */
public interface LogListener
{
   int getLogLevel();

   void log(String message, int priority);
}
