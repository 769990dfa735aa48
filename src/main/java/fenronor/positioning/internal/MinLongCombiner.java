/*
 * Reduces LongValue candidates to a new LongValue holding the smallest value, either including a
 * new item or leaving out one existing entry.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class MinLongCombiner implements Reducer
{
    @Override
    public final Candidate2 reduce(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 item) {
        long min = Long.MAX_VALUE;
        for (Candidate2 candidate : candidates) {
            long value = ((LongValue)candidate).value;
            if (value < min) {
                min = value;
            }
        }
        // Existing values 7 and 4 with item 2 give 2; with item 9 they give 4.
        if (((LongValue)item).value < min) {
            min = ((LongValue)item).value;
        }
        return new LongValue(min);
    }

    @Override
    public final Candidate2 reduceExcluding(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 excluded) {
        long min = Long.MAX_VALUE;
        for (Candidate2 candidate : candidates) {
            // Skipping is by identity; an empty collection, or excluding its only entry, yields
            // Long.MAX_VALUE.
            if (candidate != excluded) {
                long value = ((LongValue)candidate).value;
                if (value < min) {
                    min = value;
                }
            }
        }
        return new LongValue(min);
    }
}
