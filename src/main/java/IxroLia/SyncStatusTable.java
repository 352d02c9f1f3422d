/*
 * Defines the sys_syncstatus system table and produces its rows. The constructor lays out ten
 * columns whose index constants double as array positions. fetchRows takes the Query criterion,
 * parses it into a filter when it is not empty, opens a SyncStatusReader on the source connection
 * and turns each record it yields into a row keyed by column name.
 */
package IxroLia;

import java.util.ArrayList;
import java.util.List;

class SyncStatusTable extends SystemTable {

	public static final int REPLICATE_ID = 0;
	public static final int SOURCE = 1;
	public static final int DESTINATION = 2;
	public static final int QUERY = 3;
	public static final int LAST_MOD_TIME = 4;
	public static final int LAST_RUN_TIME = 5;
	public static final int STATUS = 6;
	public static final int INFO = 7;
	public static final int AFFECTED_ROWS = 8;
	public static final int OTHER = 9;

	public SyncStatusTable() {
		super("sys_syncstatus");
		columnCount = 10;
		pseudoColumns = new PseudoColumn[0];
		// Sized columnCount plus the pseudo columns, here 10 + 0; initColumns runs only after
		// every slot is filled.
		columns = new ColumnDefinition[columnCount + pseudoColumns.length];
		columns[REPLICATE_ID] = stringColumn(REPLICATE_ID, "ReplicateId", 255);
		columns[SOURCE] = stringColumn(SOURCE, "Source", 4000);
		columns[DESTINATION] = stringColumn(DESTINATION, "Destination", 4000);
		columns[QUERY] = stringColumn(QUERY, "Query", 4000);
		columns[LAST_MOD_TIME] = dateTimeColumn(LAST_MOD_TIME, "LastModTime");
		columns[LAST_RUN_TIME] = dateTimeColumn(LAST_RUN_TIME, "LastRunTime");
		columns[STATUS] = stringColumn(STATUS, "Status", 255);
		columns[INFO] = stringColumn(INFO, "Info", 255);
		columns[AFFECTED_ROWS] = integerColumn(AFFECTED_ROWS, "AffectedRows");
		columns[OTHER] = stringColumn(OTHER, "Other", 4000);
		initColumns();
	}

	@Override
	public List<Row> fetchRows(DataConnection connection, TableReference table, QueryContext info) throws Exception {
		// The connection must be a ProviderConnection wrapping a SourceConnection; otherwise the
		// casts throw ClassCastException.
		SourceConnection sourceConnection = (SourceConnection) ((ProviderConnection) connection).getConnection();
		String query = getCriterion(table, "Query", info);
		return querySyncStatus(query, sourceConnection);
	}

	private List<Row> querySyncStatus(String query, SourceConnection connection) throws Exception {
		List<Row> rows = new ArrayList<Row>();
		FilterExpression filter = null;
		// An empty query leaves the filter null, and that null is what the reader receives.
		if (!PlatformUtils.isEmpty(query)) {
			filter = ParsedStatement.parse(query).getFilter();
		}

		SyncStatusReader syncStatusDescriptor = SyncStatusReader.open(connection, connection.getContext());
		syncStatusDescriptor.setFilter(filter);

		while (syncStatusDescriptor.next()) {
			Row row = RowFactory.newRow();

			// Row keys must match the column names given in the constructor.
			row.set("ReplicateId", syncStatusDescriptor.getReplicateId());
			row.set("Source", syncStatusDescriptor.getSource());
			row.set("Destination", syncStatusDescriptor.getDestination());
			row.set("Query", syncStatusDescriptor.getQuery());

			// Timestamps become text with date, time and zone offset; a missing one stays null.
			if (syncStatusDescriptor.getLastModTime() != null)
				row.set("LastModTime", syncStatusDescriptor.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			else
				row.set("LastModTime", null);

			if (syncStatusDescriptor.getLastRunTime() != null)
				row.set("LastRunTime", syncStatusDescriptor.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			else
				row.set("LastRunTime", null);

			row.set("Status", syncStatusDescriptor.getStatus());
			row.set("Info", syncStatusDescriptor.getInfo());
			// Concatenation turns the count into text; for example, 42 becomes '42'.
			row.set("AffectedRows", syncStatusDescriptor.getAffectedRows() + "");
			row.set("Other", syncStatusDescriptor.getOther());

			rows.add(row);
		}
		return rows;
	}
}
