/*
 * Shared base for plan tests: a subclass supplies createPlan, and the inherited test runs it with
 * the fields already set.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Base of the plan tests: it gives a subclass its context and session before the subclass's
 * setUp runs, then checks that createPlan gives a plan that holds no ranges.
 */
abstract class PlanTestCase
{
	/**
	 * The session is an anonymous subclass with no overrides, so it only carries the default
	 * behaviour.
	 */
	protected final QueryContext context = new QueryContext(null);
	protected final DatabaseSession session = new DatabaseSession() {};

	/**
	 * Not a JUnit lifecycle method: it runs only when the test calls it, after the fields are
	 * initialized.
	 */
	protected void setUp() throws Exception
	{
	}

	protected abstract ExecutionPlan createPlan() throws Exception;

	@Test
	void buildsAPlanWithoutRanges() throws Exception
	{
		setUp();
		ExecutionPlan plan = createPlan();
		assertNotNull(plan);
		assertEquals(0, plan.getRanges().length);
	}
}
