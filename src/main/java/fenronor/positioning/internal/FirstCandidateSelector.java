/*
 * Reducer that ignores the collection and returns the given candidate object itself from both
 * reduce and reduceExcluding.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class FirstCandidateSelector implements Reducer {
  @Override
  public final Candidate2 reduce(@NonNull Collection<Candidate2> collection, @NonNull Candidate2 candidate) {
    return candidate;
  }

  @Override
  public final Candidate2 reduceExcluding(@NonNull Collection<Candidate2> collection, @NonNull Candidate2 candidate) {
    return candidate;
  }
}
