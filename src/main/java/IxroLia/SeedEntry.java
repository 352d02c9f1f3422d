/*
 * Holds the mutable address of one seed server of an entry.
 */
package IxroLia;

/**
 * One server of an entry's seed list.
 */
class SeedEntry
{
	public final MutableAddress address;

	public SeedEntry(MutableAddress address)
	{
		this.address = address;
	}
}
