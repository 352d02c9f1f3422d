/*
 * Holds one node name, fixed at construction.
 */
package IxroLia;

/**
 * A named node of the tree a path is walked over. The name may carry a prefix, as in
 * "prefix:name".
 */
class Node
{
  private final String name;

  public Node(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
