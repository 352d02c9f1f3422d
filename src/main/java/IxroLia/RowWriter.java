/*
 * Sink contract that accepts a result header and lists of rows; each call may throw
 * DatabaseException.
 */
package IxroLia;

import java.util.ArrayList;

public interface RowWriter {
	void writeHeader(RowHeader header) throws DatabaseException;

	void writeRows(ArrayList<Row> rows) throws DatabaseException;
}
