/*
 * A Reducer that accepts only a lone item: reduce returns the new item unchanged when the existing
 * collection is empty and throws IllegalStateException otherwise, while reduceExcluding always
 * throws.
 */
package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class FirstCombiner implements Reducer
{
    private static long key = 5602825899954083688L;
    private static char[] data = {};

    @Override
    public final Candidate2 reduce(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 item) {
        // Any existing candidate, even a single one, counts as a conflict; an empty collection is
        // the only passing case.
        if (candidates.size() > 0) {
            throw new IllegalStateException(decode('\0', 37, 0).intern());
        }
        return item;
    }

    @Override
    public final Candidate2 reduceExcluding(@NonNull Collection<Candidate2> candidates, @NonNull Candidate2 excluded) {
        throw new IllegalStateException(decode('\0', 37, 0).intern());
    }

    // Decodes an obfuscated string constant from the data table.
    private static String decode(char seed, int length, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (int) (data[offset + i] ^ i * key ^ seed);
        }
        return new String(result);
    }
}
