package IxroLia;

import java.util.Vector;

/**
 * Test that builds an execution plan with no ranges.
 */

class SelectQueryTest extends PlanTestCase {

  /**
   * Nothing to set up.
   */

  @Override
  protected void setUp() throws Exception {
  }

  /**
   * Return a plan.
   *
   * @return An execution plan for this test.
   *
   * @throws Exception If any errors occurred during planning.
   */

  @Override
  protected ExecutionPlan createPlan() throws Exception {
    PlanBuilder builder = new PlanBuilder(context, null);
    // An empty ValueRange array and an empty vector, so the plan is built with no ranges.
    return builder.prepare(new ValueRange[0], new Vector<>())
                  .plan(new PlanVisitor(), null, session.getSettings(), true)
                  .build();
  }
}
