/*
 * Central English message catalog and the translator behind it. Each constant is both the text a
 * caller passes and the key into a table built once in the constructor, which maps it to the text
 * actually shown. translate swaps a message for its table entry only under the message category,
 * and format and createException hand the shared INSTANCE to MessageFormatter as the translator.
 * toFullString renders a throwable with its cause chain, trimming frames that each cause shares
 * with its parent and marking causes that repeat.
 */
package IxroLia;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

public class ErrorMessages implements MessageTranslator {
	// General messages
	public final static String READ_BYTES_ERROR = "Cannot read bytes from the stream.";
	public final static String WRITE_BYTES_ERROR = "Cannot write bytes to the stream.";
	public final static String REQUEST_TIMED_OUT = "The request operation timed out.";
	public final static String OPERATION_NOT_SUPPORTED = "This operation is not supported.";

	/**
	 * Constants with {0}, {1} placeholders expect arguments at format or createException time, so
	 * a table value for such a key should keep the same numbered placeholders.
	 */
	public final static String PROTOCOL_NOT_SUPPORTED = "The {0} protocol is not supported in this version of {1}.";
	public final static String LOG_FILE_WRITE_ERROR = "The remoting server can't write to the log file at '{0}'. Error: {1}.";

	// Server messages
	public final static String CONNECTION_STRING_EMPTY = "The connection string cannot be empty.";
	public final static String DATABASE_CONNECTION_STRING = "The database [{0}] connection string is {1}.";
	public final static String CONNECTION_TEST_SUCCESSFUL = "Connection test successful.";
	public final static String SERVER_RUNNING_ON_PORT = "{0} running on port {1}.";
	public final static String SERVER_STARTING = "{0} remoting server is starting.";
	public final static String LOCAL_PORT = "Local port: {0}.";
	public final static String ERROR_FORMAT = "Error: {0}";
	public final static String DAEMON_START_FAILED = "The remoting daemon cannot be started.";

	// Command line messages
	public final static String HELP_DISPLAY = "Display this help and exit.";
	public final static String HELP_DATABASE = "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.";
	public final static String HELP_USER = "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.";
	public final static String HELP_PASSWORD = "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.";
	public final static String HELP_CONNECTION_STRING = "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.";
	public final static String HELP_PORT = "The port number to use to listen for TCP/IP connections. The default is 3306.";
	public final static String HELP_MAX_CONNECTIONS = "The maximum number of allowed TCP/IP connections. The default value is 25 connections.";
	public final static String HELP_SESSION_TIMEOUT = "The session timeout time in seconds. The default is 20.";
	public final static String HELP_CLIENT_TIMEOUT = "The client inactivity timeout time in seconds. The default is 7200.";
	public final static String HELP_CONFIG_FILE = "The path of the configuration file for the daemon.";
	public final static String HELP_PROTOCOL = "The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.";
	public final static String HELP_LOG_FILE = "The path of the logfile.";
	public final static String HELP_VERBOSITY = "The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.";
	public final static String HELP_TEST_DATABASE = "The database to test the connection with. If this property is not specified, the default database is used.";
	public final static String HELP_NODE_ID = "Displays the NodeId of this machine.";
	public final static String HELP_BUILD_NUMBER = "Displays the build number of this JDBC driver.";
	public final static String HELP_VERSION = "Displays the version of the driver.";
	public final static String HELP_LICENSE = "Installs the license on this machine. This option will prompt you for the type of license and other details.";
	public final static String HELP_INSTALL = "Install remoting service.";
	public final static String HELP_UNINSTALL = "Uninstall remoting service.";

	public final static String INCOMING_CONNECTION = "Incoming connection request from {0}:{1}.";
	public final static String USER_CONNECTED = "User {0} connected from {1}:{2}.";
	public final static String DSN_NOT_EXIST = "The DSN '{0}' does not exist.";

	public final static String QUERY_SUCCESS = "The {0} was successful: {1} affected results ({2} ms).";
	public final static String QUERY_FAILED = "The {0} failed: {1}. Error: {2}.";
	public final static String QUERY_FAILED_DETAIL = "The query failed: '{0}'.";

	public final static String DATABASE_NOT_EXIST = "The database '{0}' doesn't exist.";
	public final static String INVALID_OPERATION = "Invalid operation.";
	public final static String DATABASE_SELECTED = "Selected database '{0}'.";
	public final static String ACCESS_DENIED = "Access denied for user '{0}'@'{1}'. {2}";
	public final static String USER_NO_PERMISSION = "The user {0} does not have the permission for {1}";
	public final static String INVALID_PARAMETER = "The '{0}' value for parameter {1} in function '{2}' is invalid.";
	public final static String MULTI_DATABASE_NOT_SUPPORTED = "The Query on multiple databases is not supported.";

	/**
	 * Shared instance used by format and createException. The constructor is protected, so other
	 * instances come only from subclasses or from this package.
	 */
	public static ErrorMessages INSTANCE = new ErrorMessages();

	/**
	 * Keyed by the constant's text, so lookups go by string equality rather than by which constant
	 * was used. Two constants with identical text would share one entry.
	 */
	private Hashtable<String, String> translations = null;
	/**
	 * Caption placed before each cause's message in toFullString output.
	 */
	private static final String CAUSED_BY = "Caused by: ";

	protected ErrorMessages() {
		// The keys are the constants themselves, so editing a constant's text keeps its entry
		// matched. Only the value in each put decides what translate returns, and entries whose
		// value equals their key translate to the same text.
		translations = new Hashtable<String, String>();

		// General messages
		translations.put(READ_BYTES_ERROR, READ_BYTES_ERROR);
		translations.put(WRITE_BYTES_ERROR, WRITE_BYTES_ERROR);
		translations.put(REQUEST_TIMED_OUT, "The request operation is timeout.");
		translations.put(OPERATION_NOT_SUPPORTED, "The operation is not supported.");

		translations.put(PROTOCOL_NOT_SUPPORTED, PROTOCOL_NOT_SUPPORTED);
		translations.put(LOG_FILE_WRITE_ERROR, LOG_FILE_WRITE_ERROR);

		// Server messages
		translations.put(CONNECTION_STRING_EMPTY, CONNECTION_STRING_EMPTY);
		translations.put(DATABASE_CONNECTION_STRING, DATABASE_CONNECTION_STRING);
		translations.put(CONNECTION_TEST_SUCCESSFUL, "Test connection successful.");
		translations.put(SERVER_RUNNING_ON_PORT, "{0} remoting server starts on port {1}.");
		translations.put(SERVER_STARTING, "{0} remoting server is starting.");
		translations.put(LOCAL_PORT, LOCAL_PORT);
		translations.put(ERROR_FORMAT, ERROR_FORMAT);
		translations.put(DAEMON_START_FAILED, "The remoting daemon could not be started.");

		// Command line messages
		translations.put(HELP_DISPLAY, HELP_DISPLAY);
		translations.put(HELP_DATABASE, HELP_DATABASE);
		translations.put(HELP_USER, HELP_USER);
		translations.put(HELP_PASSWORD, HELP_PASSWORD);
		translations.put(HELP_CONNECTION_STRING, HELP_CONNECTION_STRING);
		translations.put(HELP_PORT, HELP_PORT);
		translations.put(HELP_MAX_CONNECTIONS, HELP_MAX_CONNECTIONS);
		translations.put(HELP_SESSION_TIMEOUT, HELP_SESSION_TIMEOUT);
		translations.put(HELP_CONFIG_FILE, "The path of configuration file for the daemon.");
		translations.put(HELP_PROTOCOL, "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
		translations.put(HELP_LOG_FILE, HELP_LOG_FILE);
		translations.put(HELP_VERBOSITY, "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
		translations.put(HELP_TEST_DATABASE, HELP_TEST_DATABASE);
		translations.put(HELP_NODE_ID, HELP_NODE_ID);
		translations.put(HELP_VERSION, HELP_VERSION);
		translations.put(HELP_LICENSE, HELP_LICENSE);
		translations.put(HELP_INSTALL, HELP_INSTALL);
		translations.put(HELP_UNINSTALL, HELP_UNINSTALL);

		translations.put(INCOMING_CONNECTION, "Incoming connection request from: {0}:{1}.");
		translations.put(USER_CONNECTED, "User {0} connected from {1}:{2}.");

		translations.put(QUERY_FAILED_DETAIL, "The query fails, the reason is '{0}'.");
		translations.put(QUERY_SUCCESS, QUERY_SUCCESS);
		translations.put(QUERY_FAILED, QUERY_FAILED);

		translations.put(DSN_NOT_EXIST, DSN_NOT_EXIST);
		translations.put(DATABASE_NOT_EXIST, DATABASE_NOT_EXIST);
		translations.put(INVALID_OPERATION, INVALID_OPERATION);
		translations.put(DATABASE_SELECTED, DATABASE_SELECTED);
		translations.put(ACCESS_DENIED, "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。");
		translations.put(USER_NO_PERMISSION, "The user {0} does not have the permission for {1}");
		translations.put(INVALID_PARAMETER, INVALID_PARAMETER);
		translations.put(MULTI_DATABASE_NOT_SUPPORTED, MULTI_DATABASE_NOT_SUPPORTED);
	}

	/**
	 * category must not be null, as equals is called on it. A null message under the message
	 * category makes Hashtable.get throw NullPointerException.
	 */
	@Override
	public String translate(String category, String message) {
		String result = message;
		// Messages in other categories pass through untouched; only the message category is looked
		// up.
		if (category.equals(MessageFormatter.MESSAGE_CATEGORY)) {
			String translation = translations.get(message);
			// A message without an entry, or whose entry PlatformUtils.isEmpty rejects, comes back
			// as given. For example, an unknown text 'Disk full.' returns 'Disk full.'.
			if (!PlatformUtils.isEmpty(translation))
				result = translation;
		}
		return result;
	}

	/**
	 * Passes this catalog's shared INSTANCE to MessageFormatter along with the text and arguments.
	 */
	public static String format(String str, Object... args) {
		return MessageFormatter.format(INSTANCE, str, args);
	}

	/**
	 * Like format, but builds a DatabaseException for the given category through MessageFormatter.
	 */
	public static DatabaseException createException(String category, String msg, Object... args) {
		return MessageFormatter.createException(INSTANCE, category, msg, args);
	}

	/**
	 * Returns the Throwable's message and stack trace, followed by those of its causes.
	 * 
	 * @param throwable
	 *            the throwable
	 * @return the exception's detailed message
	 **/
	public static String toFullString(Throwable throwable) {
		// throwable must be non-null, since appendThrowable calls getMessage on it first.
		StringBuilder sb = new StringBuilder();
		appendThrowable(sb, throwable);
		return sb.toString();
	}

	private static void appendThrowable(StringBuilder sb, Throwable t) {
		// A null message is appended as the text null, as StringBuilder does.
		sb.append(t.getMessage()).append(PlatformUtils.LINE_SEPARATOR);
		// The set is identity-based, so two distinct throwables that compare equal are both
		// printed. The same object met again down the cause chain is caught as a cycle.
		Set<Throwable> dups = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		dups.add(t);
		// A null stack trace is treated as empty, so the loop here and the frame comparison in
		// appendCause need no null checks.
		StackTraceElement[] parent = t.getStackTrace() != null ? t.getStackTrace() : new StackTraceElement[0];
		for (StackTraceElement se : parent) {
			sb.append("\tat " + se).append(PlatformUtils.LINE_SEPARATOR);
		}
		Throwable throwableCause = t.getCause();
		if (null != throwableCause) {
			// The top-level frames become the parent against which the first cause's shared tail
			// is measured.
			appendCause(sb, throwableCause, CAUSED_BY, parent, dups);
		}
	}

	/**
	 * Appends one cause and recurses down its own causes, each time comparing against the full
	 * trace of the level above.
	 */
	private static void appendCause(StringBuilder sb, Throwable t, String parentCaption, StackTraceElement[] parent,
			Set<Throwable> dups) {
		// Seeing the same object again means the chain loops. A marker line is written and
		// recursion stops there, so the output always ends.
		if (dups.contains(t)) {
			sb.append("\t[CIRCULAR REFERENCE:" + t.getMessage() + "]").append(PlatformUtils.LINE_SEPARATOR);
		} else {
			dups.add(t);
			StackTraceElement[] causedBy = t.getStackTrace() != null ? t.getStackTrace() : new StackTraceElement[0];
			// m and n walk backwards from the last frame of each trace while the frames are equal.
			// After the loop, m is the index of the last frame unique to this cause.
			int m = causedBy.length - 1;
			int n = parent.length - 1;
			while (m >= 0 && n >= 0 && causedBy[m].equals(parent[n])) {
				m--;
				n--;
			}
			// Worked example: a cause has 5 frames and its parent 3, and the last two match. The
			// loop moves m from 4 to 2 and n from 2 to 0, stopping because causedBy[2] differs
			// from parent[0]. framesInCommon is then 5 - 1 - 2 = 2, so frames 0 to 2 are printed,
			// followed by '... 2 more'.
			int framesInCommon = causedBy.length - 1 - m;
			sb.append(parentCaption).append(t.getMessage()).append(PlatformUtils.LINE_SEPARATOR);
			for (int i = 0; i <= m; i++) {
				sb.append("\tat " + causedBy[i]).append(PlatformUtils.LINE_SEPARATOR);
			}
			// No summary line is written when nothing is shared. For example, a cause with an
			// empty stack trace gives m = -1 and framesInCommon 0.
			if (framesInCommon != 0) {
				sb.append("\t... " + framesInCommon + " more").append(PlatformUtils.LINE_SEPARATOR);
			}

			Throwable throwableCause = t.getCause();
			if (null != throwableCause) {
				// The whole trace of this cause, not only its printed part, becomes the parent for
				// the next level, matching how the shared tail was measured here.
				appendCause(sb, throwableCause, CAUSED_BY, causedBy, dups);
			}
		}
	}
}
