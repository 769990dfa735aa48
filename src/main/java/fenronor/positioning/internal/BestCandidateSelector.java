/*
 * Reduces a collection of ScoredCandidate values plus one extra candidate to a new
 * ScoredCandidate. The result carries the highest priority found and the cost of the element that
 * first reached it. reduce weighs the collection and then the given candidate, while
 * reduceExcluding weighs only the collection and skips the very object passed in. Both reject any
 * collection element that is not a ScoredCandidate with IllegalStateException, whose message
 * decodeString builds by shifting, rotating and optionally reversing chars.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;

public final class BestCandidateSelector implements Reducer {

  private static int flowState = 1;
  private static int flowCounter = 0;

  @Override
  public final Candidate2 reduce(@NonNull Collection<Candidate2> collection, @NonNull Candidate2 candidate) {
    Iterator<Candidate2> iterator = collection.iterator();
    flowState = (flowCounter + 37) % 128;
    // Starting at 0 means elements with priority 0 or below never win, and an empty collection
    // leaves (0, 0) for the candidate to beat.
    int bestPriority = 0;
    int bestCost = 0;
    while (iterator.hasNext()) {
      Candidate2 candidate2 = iterator.next();
      if (!(candidate2 instanceof ScoredCandidate)) {
        throw new IllegalStateException(decodeString(200, 18, 31, true, "").intern());
      }
      ScoredCandidate scoredCandidate = (ScoredCandidate) candidate2;
      int priority = scoredCandidate.priority;
      // Only a strictly higher priority replaces the best, so on ties the earliest element's cost
      // is kept; e.g. priorities 2, 3, 3 with costs 5, 1, 9 end at priority 3, cost 1.
      if (priority > bestPriority) {
        int next = flowState + 57;
        flowCounter = next % 128;
        if (next % 2 != 0) {
          bestCost = scoredCandidate.cost;
          int unused = ((Object[]) null).length;
        } else {
          bestCost = scoredCandidate.cost;
        }
        bestPriority = priority;
      }
    }
    // The extra candidate is cast directly, so a non-ScoredCandidate here throws
    // ClassCastException rather than IllegalStateException.
    ScoredCandidate scoredCandidate2 = (ScoredCandidate) candidate;
    int priority = scoredCandidate2.priority;
    // The candidate must also be strictly higher: against a best of (3, 1), a candidate (3, 4)
    // leaves (3, 1), while (4, 4) gives (4, 4).
    if (priority > bestPriority) {
      bestCost = scoredCandidate2.cost;
    } else {
      priority = bestPriority;
    }
    // A new object is returned even when its values equal those of an input.
    ScoredCandidate result = new ScoredCandidate(priority, bestCost);
    int next = flowCounter + 41;
    flowState = next % 128;
    if (next % 2 == 0) {
      ((BestCandidateSelector) null).superHashCode();
    }
    return result;
  }

  @Override
  public final Candidate2 reduceExcluding(@NonNull Collection<Candidate2> collection, @NonNull Candidate2 candidate) {
    Iterator<Candidate2> iterator;
    int bestPriority;
    int bestCost = 0;
    int next = flowCounter + 99;
    flowState = next % 128;
    if (next % 2 == 0) {
      iterator = collection.iterator();
      bestPriority = 1;
    } else {
      iterator = collection.iterator();
      bestPriority = 0;
    }
    flowCounter = (flowState + 47) % 128;
    while (iterator.hasNext()) {
      int step = flowState + 81;
      flowCounter = step % 128;
      Candidate2 candidate2;
      checkType: {
        if (step % 2 != 0) {
          candidate2 = iterator.next();
          boolean scored = candidate2 instanceof ScoredCandidate;
          ((BestCandidateSelector) null).superHashCode();
          if (scored) {
            break checkType;
          }
        } else {
          candidate2 = iterator.next();
          if (candidate2 instanceof ScoredCandidate) {
            break checkType;
          }
        }
        throw new IllegalStateException(decodeString(200, 18, 31, true, "").intern());
      }
      // Identity, not equals, decides the exclusion: only the same object is skipped, after it has
      // passed the type check.
      if (candidate2 == candidate) {
        continue;
      }
      ScoredCandidate scoredCandidate = (ScoredCandidate) candidate2;
      int priority = scoredCandidate.priority;
      if (priority > bestPriority) {
        bestCost = scoredCandidate.cost;
        bestPriority = priority;
      }
    }
    // If no element beats the starting priority, the cost stays 0.
    return new ScoredCandidate(bestPriority, bestCost);
  }

  /**
   * Each of the first length chars of str moves by shift - charShift, the array rotates left by
   * rotation places, and it is reversed if asked; e.g. length 5 and rotation 2 turn abcde into
   * cdeab, and reversal then gives baedc.
   */
  private static String decodeString(int shift, int rotation, int length, boolean reverse, String str) {
    Object source = str;
    if (str != null) {
      flowState = (flowCounter + 67) % 128;
      source = str.toCharArray();
    }
    char[] charArray = (char[]) source;
    char[] cArray = new char[length];
    for (int index = 0; index < length; index++) {
      cArray[index] = (char) (charArray[index] + shift);
      cArray[index] -= charShift;
    }
    if (rotation > 0) {
      char[] copy = new char[length];
      System.arraycopy(cArray, 0, copy, 0, length);
      System.arraycopy(copy, 0, cArray, length - rotation, rotation);
      System.arraycopy(copy, rotation, cArray, 0, length - rotation);
      flowState = (flowCounter + 87) % 128;
    }
    if (reverse) {
      char[] reversed = new char[length];
      for (int index = 0; index < length; index++) {
        reversed[index] = cArray[(length - index) - 1];
      }
      cArray = reversed;
    }
    return new String(cArray);
  }

  /**
   * Subtracted from every char in decodeString after the shift is added.
   */
  private static int charShift = 100;

  private int superHashCode() {
    return super.hashCode();
  }
}
