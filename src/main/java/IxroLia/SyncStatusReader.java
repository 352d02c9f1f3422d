/*
 * Reads the whole sync-status file at open, so later changes to the file are not seen. next() then
 * steps through the lines, splitting each into ten fields, parsing the two times and applying the
 * optional filter. The getters read the current record, so they need a call to next that returned
 * true.
 */
package IxroLia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the sync-status records of a connection. They are kept in the file sys_syncstatus.txt
 * in the folder of the connection's Location property, UTF-8, one record per line with ten
 * fields separated by tabs: ReplicateId, Source, Destination, Query, LastModTime, LastRunTime,
 * Status, Info, AffectedRows, Other. The times are ISO-8601 ("2024-03-05T14:30:00Z"; without an
 * offset they are UTC) or empty when not known; AffectedRows is a whole number. Blank lines are
 * skipped; a missing file holds no records.
 */
public class SyncStatusReader
{
	public static final String FILE_NAME = "sys_syncstatus.txt";

	private static final int FIELD_COUNT = 10;

	private final List<String> lines;
	private int position;
	private FilterExpression filter;
	private String[] fields;
	private DateValue lastModTime;
	private DateValue lastRunTime;

	private SyncStatusReader(List<String> lines)
	{
		this.lines = lines;
	}

	public static SyncStatusReader open(SourceConnection connection, ConnectionSettings settings) throws DatabaseException
	{
		String location = settings.getProperty("Location");
		if (PlatformUtils.isEmpty(location))
			throw new DatabaseException("SyncStatus", "The Location property is not set, so the sync status cannot be read.");
		Path file = Paths.get(location, FILE_NAME);
		// A missing file is not an error: the reader has no lines and next returns false at once.
		if (!Files.exists(file))
			return new SyncStatusReader(new ArrayList<String>());
		try
		{
			return new SyncStatusReader(Files.readAllLines(file, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new DatabaseException("SyncStatus", MessageFormatter.format("The sync status cannot be read from {0}: {1}", file, e.getMessage()), e);
		}
	}

	/** Only records the filter accepts are returned; null returns every record. */
	public void setFilter(FilterExpression filter)
	{
		this.filter = filter;
	}

	/**
	 * Moves to the next record that the filter accepts; false after the last one.
	 */
	public boolean next() throws DatabaseException
	{
		while (position < lines.size())
		{
			String line = lines.get(position++);
			if (line.trim().isEmpty())
				continue;
			// The -1 limit keeps trailing empty fields. Short lines are padded and fields past the
			// tenth are ignored: a line of just 7 and src gives ReplicateId 7, Source src and
			// eight empty fields.
			String[] split = line.split("\t", -1);
			fields = new String[FIELD_COUNT];
			for (int i = 0; i < FIELD_COUNT; i++)
				fields[i] = i < split.length ? split[i] : "";
			// The times are parsed for every line read, including lines the filter then rejects.
			lastModTime = fields[4].isEmpty() ? null : DateValue.parse(fields[4], true, true);
			lastRunTime = fields[5].isEmpty() ? null : DateValue.parse(fields[5], true, true);
			if (filter == null || filter.test(toRecord()))
				return true;
		}
		// After the last line fields is null, so the string getters must not be called once next
		// has returned false.
		fields = null;
		return false;
	}

	/** The record as the filter sees it: the table's column names with their values. */
	private Map<String, Object> toRecord()
	{
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("ReplicateId", getReplicateId());
		record.put("Source", getSource());
		record.put("Destination", getDestination());
		record.put("Query", getQuery());
		// Both times are formatted back to text with a numeric zone offset, so the filter sees
		// strings, and null for a missing time.
		record.put("LastModTime", lastModTime == null ? null : lastModTime.format("yyyy-MM-dd'T'HH:mm:ssZ"));
		record.put("LastRunTime", lastRunTime == null ? null : lastRunTime.format("yyyy-MM-dd'T'HH:mm:ssZ"));
		record.put("Status", getStatus());
		record.put("Info", getInfo());
		record.put("AffectedRows", getAffectedRows());
		record.put("Other", getOther());
		return record;
	}

	public String getReplicateId()
	{
		return fields[0];
	}

	public String getSource()
	{
		return fields[1];
	}

	public String getDestination()
	{
		return fields[2];
	}

	public String getQuery()
	{
		return fields[3];
	}

	/** Null when the record has no time. */
	public DateValue getLastModTime()
	{
		return lastModTime;
	}

	/** Null when the record has no time. */
	public DateValue getLastRunTime()
	{
		return lastRunTime;
	}

	public String getStatus()
	{
		return fields[6];
	}

	public String getInfo()
	{
		return fields[7];
	}

	public int getAffectedRows()
	{
		// Read with PlatformUtils.toInt, with 0 as the default value.
		return PlatformUtils.toInt(fields[8], 0);
	}

	public String getOther()
	{
		return fields[9];
	}
}
