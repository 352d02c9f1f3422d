/*
 * Each constant carries its SQL spelling, read back through getText; Comparison.evaluate switches
 * on the constants themselves, not on the text.
 */
package IxroLia;

/**
 * The operators of a comparison. IS and IS_NOT compare with NULL.
 */
public enum ComparisonOperator
{
	EQUAL("="),
	NOT_EQUAL("<>"),
	LESS("<"),
	LESS_EQUAL("<="),
	GREATER(">"),
	GREATER_EQUAL(">="),
	LIKE("LIKE"),
	NOT_LIKE("NOT LIKE"),
	IS("IS"),
	IS_NOT("IS NOT");

	private final String text;

	ComparisonOperator(String text)
	{
		this.text = text;
	}

	/** The operator as SQL writes it. */
	public String getText()
	{
		return text;
	}
}
