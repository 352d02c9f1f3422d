/*
 * Per-statement record whose parameterValues array is sized from parameterTypes, so slot i holds
 * the value of parameter i.
 */
package IxroLia;

/**
 * A statement the client has prepared: its id, the types of its parameters and the values sent
 * for them so far (null until a value arrives).
 */
class PreparedStatementInfo {
  final long id;
  final int[] parameterTypes;
  final Object[] parameterValues;

  public PreparedStatementInfo(long id, int[] parameterTypes) {
    this.id = id;
    this.parameterTypes = parameterTypes;
    this.parameterValues = new Object[parameterTypes.length];
  }
}
