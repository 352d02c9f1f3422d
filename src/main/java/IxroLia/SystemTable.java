/*
 * Base of the tables the provider answers itself: a subclass describes its columns, calls
 * initColumns and returns its rows from fetchRows. getCriterion lets fetchRows narrow its work by
 * taking the value of a "column = value" test from the query's WHERE clause.
 */
package IxroLia;

import java.sql.Types;
import java.util.List;

/**
 * A table that the provider answers itself. A subclass sets columnCount, pseudoColumns and
 * columns in its constructor, fills the first columnCount slots of columns and then calls
 * initColumns, which adds the pseudo columns after them.
 */
public abstract class SystemTable
{
	private final String name;

	protected int columnCount;
	protected PseudoColumn[] pseudoColumns;
	protected ColumnDefinition[] columns;

	protected SystemTable(String name)
	{
		this.name = name;
	}

	/**
	 * The rows of the table for the connection, limited by the query's criteria where the table
	 * can use them.
	 */
	public abstract List<Row> fetchRows(DataConnection connection, TableReference table, QueryContext info) throws Exception;

	protected ColumnDefinition stringColumn(int index, String columnName, int length)
	{
		return new ColumnDefinition(index, columnName, Types.VARCHAR, length);
	}

	/**
	 * Integer columns have display width 10 and timestamps 24; a string column takes the given
	 * length.
	 */
	protected ColumnDefinition integerColumn(int index, String columnName)
	{
		return new ColumnDefinition(index, columnName, Types.INTEGER, 10);
	}

	protected ColumnDefinition dateTimeColumn(int index, String columnName)
	{
		return new ColumnDefinition(index, columnName, Types.TIMESTAMP, 24);
	}

	/**
	 * Puts the pseudo columns after the columnCount columns; a slot left empty is an error of the
	 * subclass.
	 */
	protected void initColumns()
	{
		// Example: columnCount 5 with two pseudo columns fills slots 5 and 6 of a seven-slot
		// array; the loop below then names the first slot still null.
		for (int i = 0; i < pseudoColumns.length; i++)
			columns[columnCount + i] = pseudoColumns[i];
		for (int i = 0; i < columns.length; i++)
			if (columns[i] == null)
				throw new IllegalStateException(MessageFormatter.format("Column {0} of {1} is not defined.", i, name));
	}

	/**
	 * The value of an equality criterion "column = value" in the query's WHERE clause, or null
	 * when there is none. Only criteria that every result row meets count (those joined by AND),
	 * and the column must be unqualified or qualified with the table's alias or name.
	 */
	protected String getCriterion(TableReference table, String column, QueryContext info) throws DatabaseException
	{
		if (info == null || info.getStatement() == null)
			return null;
		return findCriterion(info.getStatement().getNode().getWhere(), table, column);
	}

	private static String findCriterion(Condition condition, TableReference table, String column) throws DatabaseException
	{
		// AND is searched left side first, and the first match wins. Any other operator gives
		// null, since a test under it need not hold for every row: for WHERE a = 1 AND (b = 2 OR c
		// = 3), only a yields a value.
		if (condition instanceof LogicalCondition && ((LogicalCondition)condition).getOperator() == LogicalOperator.And)
		{
			String value = findCriterion((Condition)((LogicalCondition)condition).getLeft(), table, column);
			return value != null ? value : findCriterion((Condition)((LogicalCondition)condition).getRight(), table, column);
		}
		if (!(condition instanceof Comparison) || ((Comparison)condition).getOperator() != ComparisonOperator.EQUAL)
			return null;
		Comparison comparison = (Comparison)condition;
		// Both orders are tried, so Name = 'x' and 'x' = Name give the same value; a comparison of
		// two columns gives none.
		for (int side = 0; side < 2; side++)
		{
			QueryNode name = side == 0 ? comparison.getLeft() : comparison.getRight();
			QueryNode value = side == 0 ? comparison.getRight() : comparison.getLeft();
			if (name instanceof ColumnReference && !(value instanceof ColumnReference)
					&& PlatformUtils.matches(((ColumnReference)name).getName(), column)
					&& isQualifierOf(((ColumnReference)name).getQualifier(), table))
			{
				// The value side is evaluated without a row, and a null result counts as no
				// criterion.
				Object literal = ((QueryTerm)value).evaluate(null);
				return literal == null ? null : literal.toString();
			}
		}
		return null;
	}

	private static boolean isQualifierOf(String qualifier, TableReference table)
	{
		// An unqualified column, or a null table, always matches; otherwise the qualifier must
		// match the alias or the table's own name.
		return qualifier == null || table == null
				|| PlatformUtils.matches(qualifier, table.getAlias())
				|| PlatformUtils.matches(qualifier, table.getTable().getName());
	}
}
