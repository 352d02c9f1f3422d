/*
 * Reads the fields of one catalogue record by passing its record index and the field number to the
 * shared PropertyDescriptorSet.
 */
package IxroLia;

/**
 * One record of the connection-property catalogue, read by the field numbers of
 * PropertyDescriptorSet.
 */
public class Setting
{
	private final PropertyDescriptorSet set;
	private final int record;

	public Setting(PropertyDescriptorSet set, int record)
	{
		this.set = set;
		this.record = record;
	}

	public String get(int field)
	{
		return set.get(record, field);
	}
}
