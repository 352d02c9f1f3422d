/*
 * Two package-visible integer constants name the sort direction: ascending is zero and descending
 * is one.
 */
package IxroLia;

class SortOrder {

  /**
   * Ascending.
   */

  final static int ORDER_ASC = 0;

  /**
   * Descending.
   */

  final static int ORDER_DESC = 1;
}
