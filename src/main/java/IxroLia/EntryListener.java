package IxroLia;

/**
 * Listener for entries.
 */

public interface EntryListener {

  /**
   * Callback called with the number of entries.
   *
   * @param numberOfEntries The count of the entries.
   */

  public void onIndex(int numberOfEntries);

  /**
   * Callback called for an entry.
   *
   * @param entryType The type of the entry.
   * @param entryName The name of the entry.
   * @param entry The data for the entry.
   */

  public void onEntry(int entryType,
             String entryName,
             byte[] entry);
}
