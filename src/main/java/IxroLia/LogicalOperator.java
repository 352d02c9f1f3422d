/*
 * Joining operators that the statement parser gives LogicalCondition for AND and OR.
 */
package IxroLia;

/**
 * The operators that join two conditions.
 */
public enum LogicalOperator
{
	And,
	Or
}
