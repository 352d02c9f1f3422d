/*
 * A mutable holder for a host, a port and preference text, with public fields that callers set
 * directly.
 */
package IxroLia;

/**
 * A host and port that can be changed in place, with the read-preference text stored beside them.
 */
class MutableAddress
{
	public String host;
	public int port;
	public String preference;

	public MutableAddress(String host, int port, String preference)
	{
		this.host = host;
		this.port = port;
		this.preference = preference;
	}
}
