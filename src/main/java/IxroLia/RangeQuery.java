package IxroLia;

import java.util.ArrayList;

/**
 * Builds a delete, update or insert statement from "before" (matching) and
 * "after" (new) column values.
 */

class RangeQuery {

  /**
   * Target table parts; used only when qualified is true, where an empty part becomes null.
   */
  public String catalog   = "";
  public String schema    = "";
  public String table     = "";
  public ArrayList<ColumnValue> beforeValues = new ArrayList<ColumnValue>();
  public ArrayList<ColumnValue> afterValues  = new ArrayList<ColumnValue>();
  public ArrayList<ColumnValue> parameters = new ArrayList<ColumnValue>();
  /**
   * When true and "after" values exist, an upsert is built instead of an update or insert.
   */
  public boolean        upsert     = false;
  public boolean        qualified  = false;

  /**
   * Build the statement with the default writer.
   *
   * @return The statement text.
   * @throws Exception On validation failure.
   */

  public String build() throws Exception {
    return buildWith(null);
  }

  /**
   * Build the statement with the given writer.
   *
   * @param writer The writer, or null to use the default one.
   *
   * @return The statement text.
   * @throws Exception On failure.
   */

  public String buildWith(QueryWriter writer) throws Exception {
    // At least one of the two lists must be non-empty; both empty is rejected before any parameter
    // is added.
    if (afterValues.size() == 0 && beforeValues.size() == 0)
      throw new Exception("Unable to execute command: either 'after' or 'before' must be present.");

    QueryNode result;
    // No "after" values gives a delete, the upsert flag or no "before" values gives an upsert or insert,
    // and otherwise an update.
    if (afterValues.size() == 0 ) {
      result = buildBeforeOnly();
    }
    else if (upsert || beforeValues.size() == 0) {
      result = buildInsert();
    }
    else {
      result = buildMatching();
    }

    if (writer == null)
      writer = QueryWriter.getDefault();

    return writer.write(result);
  }

  /**
   * Sets the "after" values of the columns, matching rows by the "before"
   * values. Values are passed as @_nn parameters.
   *
   * @return The update statement.
   */

  private QueryNode buildMatching() {
    NodeList cols = new NodeList();

    // Columns whose "after" value equals their "before" value are skipped.

    for (ColumnValue ce : afterValues) {
      boolean unchanged = false;

      for (ColumnValue ce2 : beforeValues) {
        // Only the first "before" entry for the same column is compared.

        if (!ce2.name.equals(ce.name))
          continue;

        // A column whose "after" value equals its "before" value gets no SET entry. A column with
        // no "before" entry is always set.
        if (ce2.value.equals(ce.value))
          unchanged = true;
        break; // Column found.
      }

      if (unchanged)
        continue;

      // Build a column.
      int paramIdx = parameters.size();
      ColumnReference column = new ColumnReference(unquote(ce.name), new ParameterReference("@_" + paramIdx));
      cols.add(column);
      parameters.add(new ColumnValue("_" + paramIdx, unquote(ce.value), ce.type));
    }
    TableName fromTable;
    if (qualified)
      fromTable = new TableName(PlatformUtils.isEmpty(catalog)? null : catalog, PlatformUtils.isEmpty(schema)? null : schema, PlatformUtils.isEmpty(table)? null : table);
    else
      fromTable = new TableName(table);

    // Build the statement.

    UpdateStatement w = new UpdateStatement(null);
    w.setTable(fromTable);
    w.setWhere(buildConditions());
    w.setColumns(cols);
    return w;
  }

  private QueryNode buildInsert() {
    NodeList cols = new NodeList();

    for (ColumnValue ce : afterValues) {
      int paramIdx = parameters.size();
      ColumnReference column = new ColumnReference(unquote(ce.name),
                                              new ParameterReference("@_" + paramIdx));
      cols.add(column);
      parameters.add(new ColumnValue("_" + paramIdx, unquote(ce.value), ce.type));
    }

    TableName fromTable;
    if (qualified)
      fromTable = new TableName(PlatformUtils.isEmpty(catalog)? null : catalog, PlatformUtils.isEmpty(schema)? null : schema, PlatformUtils.isEmpty(table)? null : table);
    else
      fromTable = new TableName(table);

    QueryNode w;
    // "Before" values are ignored here; the upsert flag gives an upsert, otherwise an insert.
    if (upsert)
      w = new UpsertStatement(null);
    else
      w = new InsertStatement(null);
    w.setTable(fromTable);
    w.setColumns(cols);
    return w;
  }

  /**
   * Only strips quotes when at least one character lies between them, so "\"a\"" becomes "a" and
   * "\"\"" is kept as is.
   */
  protected static String unquote(String val) {
    if (val.length() > 2 && val.startsWith("\"") && val.endsWith("\""))
      return val.substring(1, val.length()-1);
    else
      return val;
  }

  private QueryNode buildBeforeOnly() {
    DeleteStatement w = new DeleteStatement(null);
    TableName fromTable;
    if (qualified)
      fromTable = new TableName(PlatformUtils.isEmpty(catalog)? null : catalog, PlatformUtils.isEmpty(schema)? null : schema, PlatformUtils.isEmpty(table)? null : table);
    else
      fromTable = new TableName(table);
    w.setTable(fromTable);
    w.setWhere(buildConditions());
    return w;
  }

  /**
   * Equality tests on each "before" column, joined left-nested with AND in list order. Returns
   * null when the list is empty.
   */
  private Condition buildConditions() {
    // Create the base WHERE clause including all the before columns.
    Condition where = null;
    for (ColumnValue ce : beforeValues) {
      int paramIdx = parameters.size();
      if (where == null) {
        where = new Comparison(new ColumnReference(unquote(ce.name)), ComparisonOperator.EQUAL, new ParameterReference("@_" + paramIdx));
      }
      else {
        where = new LogicalCondition(where, LogicalOperator.And, new Comparison(new ColumnReference(unquote(ce.name)), ComparisonOperator.EQUAL, new ParameterReference("@_" + paramIdx)));
      }

      // Add parameter.
      parameters.add(new ColumnValue("_" + paramIdx, unquote(ce.value), ce.type));
    }

    return where;
  }
}
