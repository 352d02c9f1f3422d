/*
 * The constructor takes a listener but keeps nothing, so subclasses get no state from it.
 */
package IxroLia;

/**
 * Base of the codecs. The listener object it is given is not used by the codecs here.
 */
public class CodecBase
{
	public CodecBase(Object listener)
	{
	}
}
