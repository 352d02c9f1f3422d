/*
 * Turns SQL text into a SelectStatement tree with a hand-written recursive-descent parser. The
 * whole text is first split into tokens, each kept with its kind and offset. The parse methods
 * then move a single cursor over that list, peeking to choose a rule and consuming tokens as they
 * match. Conditions are parsed with OR lowest, then AND, then NOT and parentheses, and every
 * syntax error reports the one-based position of the token where parsing stopped.
 */
package IxroLia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A SELECT statement parsed into a query tree:
 * SELECT list FROM table [[INNER | LEFT [OUTER] | RIGHT [OUTER]] JOIN table ON condition]... [WHERE condition].
 * Names may be [bracketed] or "quoted" (a bracketed name may hold dots), tables and columns may
 * have aliases, and the select list may end with a comma before FROM. Conditions are comparisons
 * (=, <>, !=, <, <=, >, >=, [NOT] LIKE, IS [NOT] NULL, [NOT] IN (...)) joined by AND, OR, NOT and
 * parentheses; values are columns, 'strings', numbers, NULL and @parameters.
 */
public class ParsedStatement
{
	/**
	 * Words that cannot be bare names or aliases, matched in any case; without this set, FROM t
	 * WHERE x = 1 would take WHERE as the table's alias. A bracketed or quoted keyword is still a
	 * name.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
			"SELECT", "FROM", "WHERE", "AS", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "ON",
			"AND", "OR", "NOT", "LIKE", "IS", "NULL", "IN"));

	/**
	 * Token kinds. tokenize always ends the list with one END token, and no rule consumes END, so
	 * peek never reads past the list.
	 */
	private static final int WORD = 0;
	private static final int NAME = 1;
	private static final int STRING = 2;
	private static final int NUMBER = 3;
	private static final int PARAMETER = 4;
	private static final int SYMBOL = 5;
	private static final int END = 6;

	private final SelectStatement node;
	private final FilterExpression filter;

	// Parser state: the tokens of the text and the index of the next one.
	private final List<Token> tokens;
	private int position;

	private ParsedStatement(String sql) throws DatabaseException
	{
		// Because the whole text is tokenized first, a bad character is reported before any syntax
		// error.
		this.tokens = tokenize(sql);
		this.node = parseSelect();
		this.filter = node.getWhere() == null ? null : new FilterExpression(node.getWhere());
	}

	/**
	 * Parses one SELECT statement; a DatabaseException tells where the text is not valid.
	 */
	public static ParsedStatement parse(String sql) throws DatabaseException
	{
		if (PlatformUtils.isEmpty(sql))
			throw new DatabaseException("Query", "The statement is empty.");
		return new ParsedStatement(sql);
	}

	/** The statement's tree. */
	public SelectStatement getNode()
	{
		return node;
	}

	/** The WHERE clause, or null when the statement has none. */
	public FilterExpression getFilter()
	{
		return filter;
	}

	private SelectStatement parseSelect() throws DatabaseException
	{
		expectWord("SELECT");
		NodeList columns = new NodeList();
		do
		{
			// A comma directly before FROM ends the list.
			if (!columns.isEmpty() && isWord("FROM"))
				break;
			columns.add(parseSelectItem());
		}
		while (acceptSymbol(","));
		expectWord("FROM");
		TableReference from = parseTable();
		List<JoinClause> joins = new ArrayList<JoinClause>();
		while (true)
		{
			// A join starts with LEFT, RIGHT, INNER or a bare JOIN, and any other token ends the
			// list; OUTER is optional after LEFT or RIGHT only, and both INNER and a bare JOIN
			// give type INNER.
			String type = "INNER";
			if (acceptWord("LEFT"))
				type = "LEFT";
			else if (acceptWord("RIGHT"))
				type = "RIGHT";
			else if (!acceptWord("INNER") && !isWord("JOIN"))
				break;
			if (!type.equals("INNER"))
				acceptWord("OUTER");
			expectWord("JOIN");
			TableReference table = parseTable();
			expectWord("ON");
			joins.add(new JoinClause(type, table, parseCondition()));
		}
		Condition where = null;
		if (acceptWord("WHERE"))
			where = parseCondition();
		// A trailing semicolon is optional, but nothing may follow it: SELECT a FROM t x y fails
		// here at y.
		acceptSymbol(";");
		if (peek().kind != END)
			throw error("the end of the statement");
		return new SelectStatement(columns, from, joins, where);
	}

	private QueryNode parseSelectItem() throws DatabaseException
	{
		if (acceptSymbol("*"))
			return new ColumnReference(null, "*", null);
		QueryTerm term;
		if (isName())
		{
			// Collects dotted parts; the last one is the column and the rest form its qualifier,
			// so a.b.c gives qualifier a.b and column c, and t.* stops at the star.
			List<String> parts = new ArrayList<String>();
			parts.add(next().text);
			String name = null;
			while (acceptSymbol("."))
			{
				if (acceptSymbol("*"))
				{
					name = "*";
					break;
				}
				parts.add(expectName());
			}
			if (name == null)
				name = parts.remove(parts.size() - 1);
			if (name.equals("*"))
				return new ColumnReference(String.join(".", parts), name, null);
			term = new ColumnReference(parts.isEmpty() ? null : String.join(".", parts), name, parseAlias());
		}
		else
		{
			// Values in the select list may not be aliased, so SELECT 1 AS one fails.
			term = parseValue();
			String alias = parseAlias();
			if (alias != null)
				throw new DatabaseException("Query", "Only a column can have an alias in the select list.");
		}
		return term;
	}

	private TableReference parseTable() throws DatabaseException
	{
		List<String> parts = new ArrayList<String>();
		parts.add(expectName());
		while (acceptSymbol("."))
			parts.add(expectName());
		// At most three parts are allowed, right-aligned by padding nulls at the front: dbo.t
		// gives (null, dbo, t).
		if (parts.size() > 3)
			throw new DatabaseException("Query", MessageFormatter.format("The table name '{0}' has too many parts.", String.join(".", parts)));
		while (parts.size() < 3)
			parts.add(0, null);
		return new TableReference(new TableName(parts.get(0), parts.get(1), parts.get(2)), parseAlias());
	}

	/** "AS name", a bare name that is not a keyword, or null. */
	private String parseAlias() throws DatabaseException
	{
		if (acceptWord("AS"))
			return expectName();
		// Any non-keyword name right after a table or column is taken as its alias, so SELECT a b
		// FROM t aliases a as b.
		return isName() ? next().text : null;
	}

	/**
	 * Left-associative: a OR b OR c becomes (a OR b) OR c; parseAnd does the same for AND, so AND
	 * binds tighter.
	 */
	private Condition parseCondition() throws DatabaseException
	{
		Condition left = parseAnd();
		while (acceptWord("OR"))
			left = new LogicalCondition(left, LogicalOperator.Or, parseAnd());
		return left;
	}

	private Condition parseAnd() throws DatabaseException
	{
		Condition left = parseNot();
		while (acceptWord("AND"))
			left = new LogicalCondition(left, LogicalOperator.And, parseNot());
		return left;
	}

	private Condition parseNot() throws DatabaseException
	{
		// NOT applies only to the NOT, parenthesized group or predicate that follows it, so NOT a
		// = 1 AND b = 2 negates just the first comparison.
		if (acceptWord("NOT"))
			return new NotCondition(parseNot());
		// An opening parenthesis here is always a grouping, so a predicate cannot begin with a
		// parenthesized operand.
		if (acceptSymbol("("))
		{
			Condition inner = parseCondition();
			expectSymbol(")");
			return inner;
		}
		return parsePredicate();
	}

	private Condition parsePredicate() throws DatabaseException
	{
		QueryTerm left = parseOperand();
		// IS [NOT] NULL compares against a null literal instead of reading an operand.
		if (acceptWord("IS"))
		{
			ComparisonOperator op = acceptWord("NOT") ? ComparisonOperator.IS_NOT : ComparisonOperator.IS;
			expectWord("NULL");
			return new Comparison(left, op, new Literal(null));
		}
		// A NOT after the operand must lead into LIKE or IN; a NOT = b fails with "expected LIKE
		// or IN".
		boolean negated = acceptWord("NOT");
		if (acceptWord("LIKE"))
			return new Comparison(left, negated ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, parseOperand());
		if (acceptWord("IN"))
		{
			expectSymbol("(");
			NodeList values = new NodeList();
			do
				values.add(parseOperand());
			while (acceptSymbol(","));
			expectSymbol(")");
			// negated carries NOT IN into the node; the list needs at least one value.
			return new InCondition(left, values, negated);
		}
		if (negated)
			throw error("LIKE or IN");
		Token token = peek();
		ComparisonOperator op = null;
		if (token.kind == SYMBOL)
		{
			switch (token.text)
			{
				case "=": op = ComparisonOperator.EQUAL; break;
				case "<>": case "!=": op = ComparisonOperator.NOT_EQUAL; break;
				case "<": op = ComparisonOperator.LESS; break;
				case "<=": op = ComparisonOperator.LESS_EQUAL; break;
				case ">": op = ComparisonOperator.GREATER; break;
				case ">=": op = ComparisonOperator.GREATER_EQUAL; break;
				default: break;
			}
		}
		if (op == null)
			throw error("a comparison operator");
		// The operator token is consumed only after it is recognized, so an error points at it.
		next();
		return new Comparison(left, op, parseOperand());
	}

	/** A column (with its qualifiers) or a value. */
	private QueryTerm parseOperand() throws DatabaseException
	{
		if (!isName())
			return parseValue();
		String name = next().text;
		String qualifier = null;
		// Built like the select list's names, except that a star is not accepted here.
		while (acceptSymbol("."))
		{
			qualifier = qualifier == null ? name : qualifier + "." + name;
			name = expectName();
		}
		return new ColumnReference(qualifier, name, null);
	}

	private QueryTerm parseValue() throws DatabaseException
	{
		Token token = peek();
		if (token.kind == STRING)
			return new Literal(next().text);
		if (token.kind == PARAMETER)
			return new ParameterReference(next().text);
		// NULL is checked after strings and parameters and before the sign, so -NULL is an error.
		if (acceptWord("NULL"))
			return new Literal(null);
		// A minus is accepted only directly before a number and negates the parsed BigDecimal: - 5
		// gives -5.
		boolean minus = acceptSymbol("-");
		if (peek().kind == NUMBER)
		{
			BigDecimal number = new BigDecimal(next().text);
			return new Literal(minus ? number.negate() : number);
		}
		throw error("a column or a value");
	}

	private Token peek()
	{
		return tokens.get(position);
	}

	private Token next()
	{
		return tokens.get(position++);
	}

	/** A name: a [bracketed] or "quoted" one, or a word that is not a keyword. */
	private boolean isName()
	{
		Token token = peek();
		// The keyword test uses Locale.ROOT, so case folding does not depend on the default
		// locale.
		return token.kind == NAME || (token.kind == WORD && !RESERVED.contains(token.text.toUpperCase(Locale.ROOT)));
	}

	private String expectName() throws DatabaseException
	{
		if (!isName())
			throw error("a name");
		return next().text;
	}

	private boolean isWord(String word)
	{
		// Only WORD tokens match, in any case; a bracketed [FROM] is a NAME and never a keyword.
		return peek().kind == WORD && peek().text.equalsIgnoreCase(word);
	}

	private boolean acceptWord(String word)
	{
		if (!isWord(word))
			return false;
		position++;
		return true;
	}

	private void expectWord(String word) throws DatabaseException
	{
		if (!acceptWord(word))
			throw error(word);
	}

	private boolean acceptSymbol(String symbol)
	{
		if (peek().kind != SYMBOL || !peek().text.equals(symbol))
			return false;
		position++;
		return true;
	}

	private void expectSymbol(String symbol) throws DatabaseException
	{
		if (!acceptSymbol(symbol))
			throw error("'" + symbol + "'");
	}

	private DatabaseException error(String expected)
	{
		Token token = peek();
		// Positions are one-based from the token's offset, and the END token's offset is the text
		// length, so SELECT a FROM reports position 14 with "expected a name but found the end of
		// the statement".
		String found = token.kind == END ? "the end of the statement" : "'" + token.text + "'";
		return new DatabaseException("Query", MessageFormatter.format(
				"Syntax error at position {0}: expected {1} but found {2}.", token.offset + 1, expected, found));
	}

	private static List<Token> tokenize(String sql) throws DatabaseException
	{
		List<Token> list = new ArrayList<Token>();
		int i = 0;
		int length = sql.length();
		while (i < length)
		{
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			// Brackets close with ], and quotes close with the same character; single quotes give
			// STRING tokens and the others give NAME tokens.
			if (c == '[' || c == '"' || c == '\'')
			{
				// A doubled closing character stands for itself.
				char close = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				i++;
				while (true)
				{
					if (i >= length)
						throw new DatabaseException("Query", MessageFormatter.format(
								"The text starting at position {0} is not closed with {1}.", start + 1, close));
					char d = sql.charAt(i++);
					if (d == close)
					{
						// A doubled closer is kept once: 'it''s' gives it's, and [a]]b] gives a]b.
						if (i < length && sql.charAt(i) == close)
							i++;
						else
							break;
					}
					text.append(d);
				}
				list.add(new Token(c == '\'' ? STRING : NAME, text.toString(), start));
			}
			else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@')
			{
				i++;
				while (i < length && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#@".indexOf(sql.charAt(i)) >= 0))
					i++;
				// A word that begins with @ becomes a PARAMETER whose text keeps the @.
				list.add(new Token(c == '@' ? PARAMETER : WORD, sql.substring(start, i), start));
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(sql.charAt(i + 1))))
			{
				// Digits and dots are taken together and checked afterwards, so 1.2.3 is refused
				// here; a leading dot needs a digit after it, as in .5.
				while (i < length && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				String number = sql.substring(start, i);
				try
				{
					new BigDecimal(number);
				}
				catch (NumberFormatException e)
				{
					throw new DatabaseException("Query", MessageFormatter.format(
							"The number '{0}' at position {1} is not valid.", number, start + 1));
				}
				list.add(new Token(NUMBER, number, start));
			}
			else
			{
				// Two-character operators are tried first so that <= is not split into < and =.
				String two = i + 1 < length ? sql.substring(i, i + 2) : "";
				if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">="))
					i += 2;
				else if ("=<>,.()*;-".indexOf(c) >= 0)
					i++;
				else
					throw new DatabaseException("Query", MessageFormatter.format(
							"The character '{0}' at position {1} is not expected.", c, start + 1));
				list.add(new Token(SYMBOL, sql.substring(start, i), start));
			}
		}
		// END is placed at the text length, so errors at the end report the position after the
		// last character.
		list.add(new Token(END, "", length));
		return list;
	}

	/** One token of the text: its kind, its text (without quotes) and where it starts. */
	private static final class Token
	{
		final int kind;
		final String text;
		/**
		 * Zero-based offset of the token's first character, including an opening quote or bracket.
		 */
		final int offset;

		Token(int kind, String text, int offset)
		{
			this.kind = kind;
			this.text = text;
			this.offset = offset;
		}
	}
}
