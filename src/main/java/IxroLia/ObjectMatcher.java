/*
 * Tracks the nodes visited during a path walk and decides whether the current node satisfies a
 * path step's name, position and predicate. setCurrent counts every visited node and, when a
 * pattern is set, also counts the nodes whose name matches it; matches compares a step's position
 * against one of these two counts.
 */
package IxroLia;

class ObjectMatcher
{
  private Node start;
  private Node current;
  private int count;
  private NameBuffer pattern = new NameBuffer();

  private int matchCount;
  private int index;

  public ObjectMatcher()
  {
    reset();
  }

  public void reset()
  {
    this.pattern.clear();
    this.count = 0;
    this.matchCount = 0;
    this.index = -1;
    this.start = null;
    this.current = null;
  }

  public int getIndex()
  {
    return this.index;
  }

  public Node getStart()
  {
    return this.start;
  }

  public Node getCurrent()
  {
    return this.current;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public void setStart(Node node)
  {
    this.start = node;
  }

  public void setPattern(String name)
  {
    this.pattern.assign(name);
  }

  public void setCurrent(Node node)
  {
    this.current = node;
    this.count += 1;
    if ((this.pattern.length() > 0) && (matchesName(this.current, this.pattern.getValue())))
    {
      this.matchCount += 1;
    }
  }

  public boolean matches(Node node, PathStep step)
  {
    if (this.current != node)
    {
      return false;
    }if ((step.hasName()) && (!matchesName(node, step.getName())))
    {
      return false;
    }if (step.hasPosition())
    {
      if (!step.hasName()) {
        // Unnamed steps compare against all nodes visited since reset, and named steps against
        // those that match the pattern; for example, pattern item over nodes a, item, item gives
        // counts of 3 and 2.
        if (this.count != step.getPosition())
          return false;
      }
      else if (this.matchCount != step.getPosition())
      {
        return false;
      }
    }
    if ((step.hasPredicate()) && (!step.test(node)))
    {
      return false;
    }

    return true;
  }

  // Accepts the exact name or the name with a prefix, such as "prefix:name".
  private boolean matchesName(Node node, String name)
  {
    NameBuffer expected = new NameBuffer();

    expected.assign(name);

    if (expected.equals(node.getName())) {
      return true;
    }
    NameBuffer actual = new NameBuffer();

    actual.append(node.getName());

    NameBuffer suffix = new NameBuffer();

    suffix.append(":");

    suffix.append(expected.getValue());

    // The length check is strict, so a name that is only ":item" is not accepted for item, while
    // "x:item" is.
    if ((suffix.length() < actual.length()) && (actual.endsWith(suffix.getValue())))
    {
      return true;
    }

    return false;
  }
}
