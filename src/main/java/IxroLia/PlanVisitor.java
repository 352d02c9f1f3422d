package IxroLia;

/**
 * A pass over the steps of a plan being built. The plans built so far are single scans, which
 * it leaves as they are.
 */
public class PlanVisitor
{
}
