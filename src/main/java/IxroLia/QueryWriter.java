/*
 * Walks a statement tree and writes it as SQL text. write picks the statement form, writeCondition
 * handles comparisons and AND/OR, and writeTerm writes the leaves, which can only be columns and
 * parameters.
 */
package IxroLia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a statement tree as SQL text. Names are written in brackets, parameters by their name
 * ("@_0"); values are never written into the text.
 */
public class QueryWriter
{
	/**
	 * The writer keeps no state, so one shared instance serves every caller.
	 */
	private static final QueryWriter DEFAULT = new QueryWriter();

	public static QueryWriter getDefault()
	{
		return DEFAULT;
	}

	public String write(QueryNode node) throws DatabaseException
	{
		StringBuilder out = new StringBuilder();
		if (node instanceof DeleteStatement)
		{
			DmlStatement statement = (DmlStatement)node;
			out.append("DELETE FROM ").append(writeTable(statement.getTable()));
			writeWhere(statement, out);
		}
		else if (node instanceof UpdateStatement)
		{
			DmlStatement statement = (DmlStatement)node;
			// An UPDATE with no columns is refused, while an INSERT with none is still written, as
			// "() VALUES ()".
			if (statement.getColumns().isEmpty())
				throw new DatabaseException("Query", "The UPDATE statement sets no column.");
			List<String> sets = new ArrayList<String>();
			for (QueryNode column : statement.getColumns())
				sets.add(writeTerm(column) + " = " + writeTerm(((ColumnReference)column).getValue()));
			out.append("UPDATE ").append(writeTable(statement.getTable())).append(" SET ").append(String.join(", ", sets));
			writeWhere(statement, out);
		}
		else if (node instanceof InsertStatement || node instanceof UpsertStatement)
		{
			DmlStatement statement = (DmlStatement)node;
			List<String> names = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			for (QueryNode column : statement.getColumns())
			{
				names.add(writeTerm(column));
				values.add(writeTerm(((ColumnReference)column).getValue()));
			}
			out.append(node instanceof InsertStatement ? "INSERT INTO " : "UPSERT INTO ")
					.append(writeTable(statement.getTable()))
					.append(" (").append(String.join(", ", names)).append(") VALUES (")
					.append(String.join(", ", values)).append(")");
		}
		else
			out.append(writeCondition(node));
		return out.toString();
	}

	private void writeWhere(DmlStatement statement, StringBuilder out) throws DatabaseException
	{
		// Without a condition no WHERE is written, so the statement covers every row.
		if (statement.getWhere() != null)
			out.append(" WHERE ").append(writeCondition((QueryNode)statement.getWhere()));
	}

	/** The name parts that are not null, each in brackets, joined by dots. */
	private String writeTable(TableName table)
	{
		// For example, a null catalog, schema "dbo" and name "a]b" give "[dbo].[a]]b]".
		List<String> parts = new ArrayList<String>();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
		{
			if (part != null)
				parts.add(quote(part));
		}
		return String.join(".", parts);
	}

	private String writeCondition(QueryNode node) throws DatabaseException
	{
		if (node instanceof Comparison)
		{
			Comparison comparison = (Comparison)node;
			return writeTerm(comparison.getLeft()) + " " + comparison.getOperator().getText() + " " + writeTerm(comparison.getRight());
		}
		if (node instanceof LogicalCondition)
		{
			LogicalCondition logical = (LogicalCondition)node;
			return writeOperand(logical, logical.getLeft()) + " " + logical.getOperator().name().toUpperCase(Locale.ROOT) + " "
					+ writeOperand(logical, logical.getRight());
		}
		// Anything else is written as a term, so a bare column or parameter also counts as a
		// condition.
		return writeTerm(node);
	}

	/** A side of AND or OR; a side joined by the other operator is put in parentheses. */
	private String writeOperand(LogicalCondition parent, QueryNode side) throws DatabaseException
	{
		String text = writeCondition(side);
		// For example, an OR with an AND on its left gives "([a] = @_0 AND [b] = @_1) OR [c] =
		// @_2"; a side with the same operator needs no parentheses.
		if (side instanceof LogicalCondition && ((LogicalCondition)side).getOperator() != parent.getOperator())
			return "(" + text + ")";
		return text;
	}

	private String writeTerm(QueryNode node) throws DatabaseException
	{
		// The name is written as stored, for example "@_0", without quoting.
		if (node instanceof ParameterReference)
			return ((ParameterReference)node).getName();
		if (node instanceof ColumnReference)
		{
			ColumnReference column = (ColumnReference)node;
			// A qualifier, when present, is quoted on its own, as in "[t].[c]".
			return (column.getQualifier() == null ? "" : quote(column.getQualifier()) + ".") + quote(column.getName());
		}
		// Literals and every other node kind are refused, so values reach the server only through
		// parameters.
		throw new DatabaseException("Query", MessageFormatter.format("A {0} cannot be written.", node == null ? "null" : node.getClass().getSimpleName()));
	}

	private static String quote(String name)
	{
		// A closing bracket inside a name is doubled so it cannot end the quoted name early: "a]b"
		// becomes "[a]]b]".
		return "[" + name.replace("]", "]]") + "]";
	}
}
