/*
 * Defaults describe a simple coder with one input stream, one output stream and no properties.
 * fromId sets only the id.
 */
package IxroLia;

/**
 * A coder as a 7z header describes it: the method id, stream counts and properties.
 */
class CoderInfo
{
	public long id;
	public int numInStreams = 1;
	public int numOutStreams = 1;
	public byte[] properties = null;

	public static CoderInfo fromId(long id) {
		CoderInfo info = new CoderInfo();
		info.id = id;
		return info;
	}
}
