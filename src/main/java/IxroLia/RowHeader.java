package IxroLia;

/**
 * The header of a result set, passed to RowWriter.writeHeader.
 */
public interface RowHeader
{
}
