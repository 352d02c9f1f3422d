/*
 * A null result means unknown, which callers must tell apart from FALSE.
 */
package IxroLia;

import java.util.Map;

/**
 * A condition of a WHERE or ON clause. It evaluates to TRUE, FALSE or null (SQL's unknown).
 */
public interface Condition
{
	Boolean evaluate(Map<String, ?> record) throws DatabaseException;
}
