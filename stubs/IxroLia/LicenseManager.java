/*
 * Every method gives a fixed result, and getSerialNumber never reads or fills its array arguments.
 */
package IxroLia;

/**
 * Stand-in for the licensing side, which is not rebuilt here. It always answers unlicensed: the
 * description says so, the serial number is refused and the telemetry object sends nothing.
 */
public final class LicenseManager
{
	private static final Telemetry TELEMETRY = new Telemetry();

	private LicenseManager()
	{
	}

	public static String getLicenseDesc()
	{
		return "Not licensed.";
	}

	/**
	 * Always refuses.
	 */
	public static String getSerialNumber(boolean[] licensed, boolean[] trial, int[] days) throws Exception
	{
		throw new Exception("No license is installed.");
	}

	public static Telemetry getTelemetryInstance()
	{
		return TELEMETRY;
	}
}
