/*
 * Keeps a client connection's prepared statements in a map keyed by statement id.
 */
package IxroLia;

import java.util.HashMap;
import java.util.Map;

/**
 * The prepared statements of one client connection, by statement id.
 */
class StatementRegistry {
  private final Map<Long, PreparedStatementInfo> statements = new HashMap<>();

  public void add(PreparedStatementInfo statement) {
    // A statement whose id is already present replaces the earlier one.
    this.statements.put(statement.id, statement);
  }

  /**
   * @return The statement with this id, or null when there is none.
   */
  public PreparedStatementInfo find(long statementId) {
    return this.statements.get(statementId);
  }
}
