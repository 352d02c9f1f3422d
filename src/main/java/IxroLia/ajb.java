package IxroLia;

/**
 * The error of an archive component, with the numeric code it was raised under (0 when none).
 */
public class ajb extends RuntimeException {
	private final int code;

	public ajb(int code, String message) {
		super(message);
		this.code = code;
	}

	public ajb(String message) {
		this(0, message);
	}

	public ajb(Throwable cause) {
		super(PlatformUtils.describe(cause), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
