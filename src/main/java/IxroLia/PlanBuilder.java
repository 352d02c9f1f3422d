/*
 * Collects the value ranges of a scan and turns them into an ExecutionPlan. Calls chain as
 * prepare, plan, build, and calling build before prepare gives a plan over no ranges.
 */
package IxroLia;

import java.util.Vector;

/**
 * Builds the execution plan of a query in stages: prepare (the value ranges and sort columns),
 * plan (the pass and settings), then build.
 */
public class PlanBuilder
{
	private ValueRange[] ranges = new ValueRange[0];

	/**
	 * @param context The query planned for.
	 * @param table The table read, or null for the query's own.
	 */
	public PlanBuilder(QueryContext context, TableReference table)
	{
	}

	public PlanBuilder prepare(ValueRange[] ranges, Vector<ColumnReference> orderBy)
	{
		// Copies the array, so later changes to the caller's array don't reach the plan.
		this.ranges = ranges.clone();
		return this;
	}

	/** The plans built so far are one scan over the prepared ranges; the pass leaves it as it is. */
	public PlanBuilder plan(PlanVisitor visitor, FilterExpression filter, ConnectionSettings settings, boolean fullScan)
	{
		return this;
	}

	public ExecutionPlan build()
	{
		return new ExecutionPlan(ranges);
	}
}
