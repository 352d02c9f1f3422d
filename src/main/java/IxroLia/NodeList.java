/*
 * A plain list type for query nodes, serializable with a fixed version.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * An ordered list of query nodes: the terms of a composite node or the columns of a statement.
 */
public class NodeList extends ArrayList<QueryNode>
{
	private static final long serialVersionUID = 1L;
}
