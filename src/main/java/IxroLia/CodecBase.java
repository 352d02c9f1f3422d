package IxroLia;

/**
 * Base of the codecs; keeps the listener object it is given.
 */
public class CodecBase
{
	private final Object listener;

	public CodecBase(Object listener)
	{
		this.listener = listener;
	}
}
