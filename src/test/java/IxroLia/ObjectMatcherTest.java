/*
 * Tests ObjectMatcher, which matches path steps against the node it is currently visiting. Each
 * setCurrent call counts the node's overall position among all nodes since the start, and counts a
 * separate position among nodes whose name, or local name after a prefix, equals the pattern. A
 * PathStep matches only the current node, and only if its name, position and predicate all agree.
 * In these steps a position of 0 adds no position check.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObjectMatcherTest
{
  /**
   * The prefixed node "x:item" counts as an "item" by its local name, so plain is the second
   * "item" although it is the third node.
   */
  private final Node root = new Node("root");
  private final Node prefixed = new Node("x:item");
  private final Node other = new Node("other");
  private final Node plain = new Node("item");

  /**
   * Feeds the nodes in order until last, so the counts reflect exactly that walk. For plain the
   * overall position is 3 and the named position is 2.
   */
  private ObjectMatcher walkTo(Node last)
  {
    ObjectMatcher m = new ObjectMatcher();
    m.setPattern("item");
    m.setStart(root);
    for (Node node : new Node[] { prefixed, other, plain })
    {
      m.setCurrent(node);
      if (node == last)
        break;
    }
    return m;
  }

  @Test
  void matchesTheCurrentNodeByNameAndPosition()
  {
    ObjectMatcher m = walkTo(plain);
    assertSame(root, m.getStart());
    // The exact name matches, and "item" is the second node named item, the third node in all.
    assertTrue(m.matches(plain, new PathStep("item", 2, null)));
    assertTrue(m.matches(plain, new PathStep(null, 3, null)));
    // Position 1 belongs to prefixed, not plain. A nameless step uses the overall count, so
    // position 2 belongs to other.
    assertFalse(m.matches(plain, new PathStep("item", 1, null)));
    assertFalse(m.matches(plain, new PathStep(null, 2, null)));
    // Only the current node can match.
    assertFalse(m.matches(prefixed, new PathStep("item", 0, null)));
  }

  @Test
  void aPrefixedNameMatchesItsLocalName()
  {
    ObjectMatcher m = walkTo(prefixed);
    assertTrue(m.matches(prefixed, new PathStep("item", 1, null)));
    assertTrue(m.matches(prefixed, new PathStep("x:item", 0, null)));
    // A local name must be matched whole, so "tem" does not match "x:item".
    assertFalse(m.matches(prefixed, new PathStep("tem", 0, null)));
    // An empty prefix does not count as a prefix, so ":item" does not match the local name "item".
    m.setCurrent(new Node(":item"));
    assertFalse(m.matches(m.getCurrent(), new PathStep("item", 0, null)));
  }

  @Test
  void thePredicateMustHold()
  {
    ObjectMatcher m = walkTo(other);
    // other is the second node overall, and its name starts with "o", so both the position and the
    // predicate hold.
    assertTrue(m.matches(other, new PathStep(null, 2, n -> n.getName().startsWith("o"))));
    assertFalse(m.matches(other, new PathStep(null, 0, n -> n.getName().isEmpty())));
    // A true predicate cannot rescue a step whose name does not match.
    assertFalse(m.matches(other, new PathStep("item", 0, n -> true)));
  }

  @Test
  void resetStartsTheCountsAgain()
  {
    ObjectMatcher m = walkTo(plain);
    // reset clears the counts, so plain counts as the first node again.
    m.reset();
    m.setCurrent(plain);
    // With no pattern set, named positions are never counted.
    assertTrue(m.matches(plain, new PathStep(null, 1, null)));
    assertFalse(m.matches(plain, new PathStep("item", 1, null)));
  }
}
