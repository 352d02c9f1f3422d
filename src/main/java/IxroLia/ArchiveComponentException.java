/*
 * An unchecked error of the archive components that carries a numeric code. The cause-only form
 * takes its message from PlatformUtils.describe and uses code 0.
 */
package IxroLia;

/**
 * The error of an archive component, with the numeric code it was raised under (0 when none).
 */
public class ArchiveComponentException extends RuntimeException {
	private final int code;

	public ArchiveComponentException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ArchiveComponentException(String message) {
		this(0, message);
	}

	public ArchiveComponentException(Throwable cause) {
		super(PlatformUtils.describe(cause), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
