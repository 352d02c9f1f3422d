package IxroLia;

import java.util.List;

/**
 * Basic interface for table definitions.
 */

public interface TableDefinition extends SchemaObject {

  /**
   * Get the default collation sequence.
   *
   * @return The default collation sequence.
   */

  public String getCollation();

  /**
   * Create a copy of this table object.
   *
   * @return The copied table.
   */

  public TableDefinition copy();

  /**
   * Bind two columns together.
   *
   * @param localColumn The bound local table column.
   * @param foreignColumn The bound foreign table column. 
   */

  public void bindPair(ColumnDefinition localColumn,
                       ColumnDefinition foreignColumn);


  /**
   * Return a list of the columns in this table.
   *
   * @return The columns.
   */

  public List<ColumnDefinition> getColumns();

  /**
   * Flag indicating if the columns in this table can contain null values by default.
   *
   * @return True if the default columns can contain null values.
   */

  public boolean isNullable();

  /**
   * Determine if this table is primary.
   *
   * @return True if this table is primary.
   */

  public boolean isPrimary();

  /**
   * Determine if this table object is configured to unique values across columns.
   *
   * @return True if the columns should be unique.
   */

  public boolean isUnique();

  /**
   * Determine if this table object is configured to have columns indexed by default.
   *
   * @return True if the columns should be indexed.
   */

  public boolean isIndexed();

  /**
   * Return whether this table is read-only.
   *
   * @return True if this table is read-only.
   */

  public boolean isReadOnly();

  /**
   * Determine whether this table is marked as hidden.
   *
   * @return True if hidden.
   */

  public boolean isHidden();

  /**
   * Determine if this table is marked as deleted.
   *
   * @return True if this table is deleted.
   */

  public boolean isDeleted();

  /**
   * Determine if this table is a temp table.
   *
   * @return True if this table is a temp table.
   */

  public boolean isTemporary();

  /**
   * Set other table options.
   *
   * @param options The other table options.
   */

  public void setOptions(TableOptions options);

  /**
   * Return the schema name.
   *
   * @return The schema name.
   */

  public String getSchemaName();

  /**
   * Return the name of the table.
   *
   * @return The name of the table.
   */

  public String getTableName();

  /**
   * Return the width of the columns.
   *
   * @return The width of the columns.
   */

  public int getWidth();

  /**
   * Set the scale of any columns created against this table.
   *
   * @param scale The scale of any columns created against this table.
   */

  public void setScale(int scale);

  /**
   * Return the precision of the columns.
   *
   * @return The precision of the columns.
   */

  public int getPrecision();

  /**
   * Set the precision of any columns created against this table.
   *
   * @param size The precision.
   */

  public void setPrecision(int size);

  /**
   * Return the range between the given bounds.
   *
   * @param lowerRange The lower bound.
   * @param upperRange The upper bound.
   *
   * @return The range between lowerRange and upperRange.
   */

  public ValueRange rangeOf(int lowerRange, int upperRange);

  /**
   * Apply a rule to this table.
   *
   * @param rule The rule.
   *
   * @throws Exception If an error occurred.
   */

  public void applyRule(TableRule rule) throws Exception;

  /**
   * Return a child reference.
   *
   * @param key The key describing this child.
   *
   * @return The child reference.
   *
   * @throws Exception If a fatal error occurred.
   */

  public TableReference findChild(ReferenceKey key) throws Exception;

  /**
   * Return a parent reference.
   *
   * @param key The key describing this parent.
   *
   * @return The parent reference.
   *
   * @throws Exception If a fatal error occurred.
   */

  public TableReference findParent(ReferenceKey key) throws Exception;

  /**
   * Return the partitions of this table.
   *
   * @return An array of partitions.
   */

  public TableDefinition[] getPartitions();

  /**
   * Compare the structure of two different tables.
   *
   * @param table The other table.
   * @return True if these tables have compatible definitions.
   *
   * @throws Exception If a lower level error occurred.
   */

  public boolean isCompatibleWith(TableDefinition table) throws Exception;

  /**
   * Set the default reference of this table.
   *
   * @param reference The default reference to this table.
   */

  public void setDefault(TableReference reference);

  /**
   * Return the default reference of this table.
   *
   * @return The default reference for this table.
   */

  public TableReference getDefault();

  /**
   * Refresh the structural information about this table.
   *
   * @throws Exception If a lower level error occurred.
   */

  public void refresh() throws Exception;
}
