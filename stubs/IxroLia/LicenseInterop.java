/*
 * Has no instances and no state, and LIC_GETNODEID gives the same empty string on every call.
 */
package IxroLia;

/**
 * Stand-in for the licensing side's native interop, which is not rebuilt here. There is no
 * licence server, so the node id is empty and activates nothing.
 */
public final class LicenseInterop
{
	private LicenseInterop()
	{
	}

	public static String LIC_GETNODEID()
	{
		return "";
	}
}
