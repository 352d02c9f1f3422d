/*
 * A sink for log lines that have a level, a message and a tag, with an enabled switch.
 */
package IxroLia;

/**
 * Receives log lines; a line is logged when the sink is enabled and its level is at least the
 * line's level (1 = summary, 2 = details, 3 = data).
 */
public interface LogSink
{
	int getLevel();

	boolean isEnabled();

	void log(int level, String message, String tag);
}
