/*
 * Contract for merging Candidate2 values: reduce merges a new item with an existing collection,
 * and reduceExcluding recomputes the result from the collection without one member.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface Reducer {

    Candidate2 reduce(@NonNull Collection<Candidate2> samples, @NonNull Candidate2 locationSample2);

    Candidate2 reduceExcluding(@NonNull Collection<Candidate2> samples, @NonNull Candidate2 locationSample2);
}
