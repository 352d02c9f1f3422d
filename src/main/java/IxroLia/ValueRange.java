package IxroLia;

/**
 * A range of values that an execution plan reads; a plan with none reads the whole table.
 */
public class ValueRange
{
}
