/*
 * Mutable pair of priority and cost whose fields BestCandidateSelector reads directly. matches
 * accepts only another ScoredCandidate and throws IllegalStateException otherwise, with a message
 * from decodeString.
 */
package fenronor.positioning.internal;

public final class ScoredCandidate implements Candidate2 {
  private static int flowState = 1;
  private static int flowCounter = 0;

  public int priority;
  public int cost;

  public ScoredCandidate(int priority, int cost) {
    this.priority = priority;
    this.cost = cost;
  }

  // Returns true when the priority or the cost differs.
  @Override public final boolean matches(Candidate2 other) {
    flowState = (flowCounter + 107) % 128;
    if (!(other instanceof ScoredCandidate)) {
      throw new IllegalStateException(decodeString("").intern());
    }
    ScoredCandidate scoredCandidate = (ScoredCandidate) other;
    // Equality of both fields gives false; e.g. (3, 1) against (3, 2) gives true.
    if (scoredCandidate.priority != priority || scoredCandidate.cost != cost) {
      int next = flowState + 3;
      flowCounter = next % 128;
      if (next % 2 != 0) {
        int unused = 84 / 0;
      }
      return true;
    }
    return false;
  }

  private static long key = -5245907048425185187L;

  /**
   * Treats the first char as a seed and drops it, then XORs each later char at position i with i *
   * seed and with the key cut to a char, so the result is one char shorter than the input.
   */
  private static String decodeString(String cypher) {
    char[] charArray = cypher != null ? cypher.toCharArray() : null;
    char seed = charArray[0];
    char[] newArray = new char[charArray.length - 1];

    for (int i = 1; i < charArray.length; i++) {
      flowState = (flowCounter + 29) % 128;
      newArray[i - 1] = (char) (int) (charArray[i] ^ i * seed ^ key);
    }

    String result = new String(newArray);
    flowCounter = (flowState + 63) % 128;
    return result;
  }
}
