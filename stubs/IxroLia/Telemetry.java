package IxroLia;

/**
 * Stand-in: the telemetry object of the licensing side, which is not rebuilt here. It sends
 * nothing.
 */
public class Telemetry
{
}
