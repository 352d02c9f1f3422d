/*
 * Holds the three optional tests of one path step; a caller asks hasName, hasPosition and
 * hasPredicate before applying each part.
 */
package IxroLia;

import java.util.function.Predicate;

/**
 * One step of a path: an optional name, an optional 1-based position and an optional predicate.
 */
class PathStep
{
  private final String name;
  private final int position;
  private final Predicate<Node> predicate;

  /**
   * @param name The name the node must have, or null for any name.
   * @param position The 1-based position the node must have, or 0 for any position.
   * @param predicate The test the node must pass, or null for none.
   */
  public PathStep(String name, int position, Predicate<Node> predicate)
  {
    this.name = name;
    this.position = position;
    this.predicate = predicate;
  }

  public boolean hasName()
  {
    // An empty name counts as no name, so "" matches any node just as null does.
    return (this.name != null) && (this.name.length() > 0);
  }

  public String getName()
  {
    return this.name;
  }

  public boolean hasPosition()
  {
    // Any value of 0 or below means any position.
    return this.position > 0;
  }

  public int getPosition()
  {
    return this.position;
  }

  public boolean hasPredicate()
  {
    return this.predicate != null;
  }

  public boolean test(Node node)
  {
    // Needs a predicate: with none this throws NullPointerException, so check hasPredicate first.
    return this.predicate.test(node);
  }
}
