/*
 * Holds one header name and value; names compare without regard to case.
 */
package IxroLia;

/**
 * One header field of a MIME entity.
 */
public class MimeHeader
{
	/**
	 * hasName calls equalsIgnoreCase on this field, so it must not be null.
	 */
	private String name;
	private String value;

	public MimeHeader(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/** Whether the field has this name, ignoring case. */
	public boolean hasName(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	public String getValue()
	{
		return value;
	}
}
