/*
 * Combines GpsFix candidates field by field into a new GpsFix holding the smallest timestamp and
 * the smallest accuracy found, which may come from different fixes. reduce folds the new item into
 * the existing collection; reduceExcluding recomputes over the collection while skipping one
 * entry.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class MinGpsCombiner implements Reducer
{

    @Override
    public final Candidate2 reduce(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 item) {
        // Starting at the maximum values lets any real fix replace them; fixes (t=100, acc=8) and
        // (t=200, acc=3) combine to t=100, acc=3.
        float accuracy = Float.MAX_VALUE;
        long timestamp = Long.MAX_VALUE;
        for (Candidate2 candidate : candidates) {
            // Every candidate must be a GpsFix, or this cast throws ClassCastException.
            GpsFix sample = (GpsFix)candidate;
            if (timestamp > sample.timestamp) {
                timestamp = sample.timestamp;
            }
            if (accuracy > sample.accuracy) {
                accuracy = sample.accuracy;
            }
        }
        GpsFix sample = (GpsFix)item;
        if (accuracy > sample.accuracy) {
            accuracy = sample.accuracy;
        }
        if (timestamp > sample.timestamp) {
            timestamp = sample.timestamp;
        }
        return new GpsFix(timestamp, accuracy);
    }

    @Override
    public final Candidate2 reduceExcluding(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 excluded) {
        float accuracy = Float.MAX_VALUE;
        long timestamp = Long.MAX_VALUE;
        for (Candidate2 candidate : candidates) {
            // Exclusion is by reference identity, so an equal but distinct GpsFix still counts; if
            // nothing remains, the result keeps Long.MAX_VALUE and Float.MAX_VALUE.
            if (candidate != excluded) {
                GpsFix sample = (GpsFix)candidate;
                if (timestamp > sample.timestamp) {
                    timestamp = sample.timestamp;
                }
                if (accuracy > sample.accuracy) {
                    accuracy = sample.accuracy;
                }
            }
        }
        return new GpsFix(timestamp, accuracy);
    }
}
