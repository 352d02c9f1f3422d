/*
 * Tests ErrorMessages, which translates message keys of one category, fills indexed placeholders,
 * and builds DatabaseException objects that carry a category and the formatted text. The tests
 * also cover toFullString, which renders an exception and its cause chain in stack-trace form and
 * stops at a cycle.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ErrorMessagesTest
{
	/**
	 * toFullString ends its lines with the platform separator, so the expected text must use it
	 * too.
	 */
	private static final String NL = PlatformUtils.LINE_SEPARATOR;

	@Test
	void translateMapsKeysOfTheMessageCategoryOnly()
	{
		assertEquals("The request operation is timeout.",
				ErrorMessages.INSTANCE.translate(MessageFormatter.MESSAGE_CATEGORY, ErrorMessages.REQUEST_TIMED_OUT));
		// No entry: the key itself.
		assertEquals(ErrorMessages.HELP_CLIENT_TIMEOUT,
				ErrorMessages.INSTANCE.translate(MessageFormatter.MESSAGE_CATEGORY, ErrorMessages.HELP_CLIENT_TIMEOUT));
		// A category other than MESSAGE_CATEGORY returns the key unchanged, even when the key has
		// an entry.
		assertEquals(ErrorMessages.REQUEST_TIMED_OUT,
				ErrorMessages.INSTANCE.translate("OTHER", ErrorMessages.REQUEST_TIMED_OUT));
	}

	@Test
	void formatFillsPlaceholdersByIndex()
	{
		assertEquals("The database 'db1' doesn't exist.", ErrorMessages.format(ErrorMessages.DATABASE_NOT_EXIST, "db1"));
		// Numbers are inserted as plain digits: 27017 appears without grouping separators.
		assertEquals("Incoming connection request from: 127.0.0.1:27017.",
				ErrorMessages.format(ErrorMessages.INCOMING_CONNECTION, "127.0.0.1", 27017));
		assertEquals("MongoDB remoting server starts on port 3306.",
				ErrorMessages.format(ErrorMessages.SERVER_RUNNING_ON_PORT, "MongoDB", 3306));
	}

	@Test
	void createExceptionCarriesCategoryAndText()
	{
		DatabaseException e = ErrorMessages.createException("LOG", ErrorMessages.LOCAL_PORT, 3306);
		assertEquals("LOG", e.getCategory());
		assertEquals("Local port: 3306.", e.getMessage());
	}

	@Test
	void fullStringListsCausesAndTrimsSharedFrames()
	{
		IOException cause = new IOException("io");
		RuntimeException top = new RuntimeException("top", cause);
		String text = ErrorMessages.toFullString(top);
		// The message comes first, followed by the frames, each tab-indented and starting with at.
		assertTrue(text.startsWith("top" + NL + "\tat "), text);
		assertTrue(text.contains(NL + "Caused by: io" + NL), text);
		// The cause's frames that it shares with the enclosing exception are folded into a closing
		// line that counts them.
		assertTrue(text.matches("(?s).*\t\\.\\.\\. \\d+ more" + NL + "$"), text);
		// A null message is printed as the text null.
		assertTrue(ErrorMessages.toFullString(new RuntimeException()).startsWith("null" + NL));
	}

	@Test
	void fullStringStopsAtACircularCause()
	{
		Exception a = new Exception("a");
		Exception b = new Exception("b", a);
		// a and b are each other's cause. The cycle is reported once, by message, instead of being
		// walked forever.
		a.initCause(b);
		String text = ErrorMessages.toFullString(a);
		assertTrue(text.contains("Caused by: b"), text);
		assertTrue(text.contains("[CIRCULAR REFERENCE:a]"), text);
	}
}
