/*
 * Holds the value ranges that a table read covers; the array is stored and returned as given.
 */
package IxroLia;

/**
 * A plan that reads a table over its value ranges; with no ranges it is a full scan.
 */
public class ExecutionPlan
{
	private final ValueRange[] ranges;

	public ExecutionPlan(ValueRange[] ranges)
	{
		this.ranges = ranges;
	}

	public ValueRange[] getRanges()
	{
		return ranges;
	}
}
