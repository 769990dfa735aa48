/*
 * Records measurements in a preference-backed store and periodically refreshes the ones that are
 * due. record adds the event to the store's in-memory set, loads its saved timestamp and commits
 * it at once. flush runs at most once per 30000 clock units. It asks ExpiryFilter for the due
 * events, saves their new timestamps and logs them. The store and the filter share the Clock given
 * here.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collection;

public final class EventManager {
    public PreferenceStore storage;
    private ExpiryFilter filter;
    private Clock clock;
    /**
     * This is zero until the first flush, so the first flush runs once the clock reads at least
     * 30000.
     */
    private long lastFlushTime;
    private CipherHelper cache;

    private static int decodeSeed = 1;
    private static int decodeCounter = 0;
    private static char decodeKeyLow = '\u621e';
    private static char decodeKeyHigh = '\u4d31';
    private static char decodeKeyTail = '\u0884';
    private static char decodeKeyMid = '\u3446';

    public interface TimeListener {
        void onTime(long timestamp);
    }

    public EventManager(Context context, Clock timeSource, Config2 config) {
        this.clock = timeSource;
        // The same CipherHelper goes to the filter, which keeps its lazily created buckets there
        // across flushes.
        cache = new CipherHelper(config);
        storage = new PreferenceStore(context, timeSource);
        filter = new ExpiryFilter(timeSource, cache);
    }

    /**
     * HashSet.add does not replace an equal element, and equality uses name and key. Recording an
     * equal event again therefore keeps the older object in the set, but the new object's
     * timestamp is still loaded and committed synchronously.
     */
    public final void record(Measurement event) {
        int t = decodeCounter + 15;
        decodeSeed = t % 128;
        storage.seen.add(event);
        storage.loadTimestamp(event);
        SharedPreferences.Editor edit = storage.prefs.edit();
        PreferenceStore.writeTo(edit, event);
        edit.commit();
        t = decodeSeed + 73;
        decodeCounter = t % 128;
    }

    public final void flush() {
        int t = decodeSeed + 93;
        decodeCounter = t % 128;
        long offset = clock.now() - lastFlushTime;
        // Example: with the last flush at 100000 and now at 125000, the gap is 25000 and nothing
        // happens. At 130000 the flush proceeds.
        if (offset < 30000L) return;
        lastFlushTime = clock.now();
        Collection<Measurement> events = filter.filter(storage.seen);
        storage.saveAll(events);
        AppLogger.getInstance().log(
                ServiceLoggingSettings.LogType.EVENTS,
                new StringBuilder()
                        .append(decodeString("").intern())
                        .append(events.size())
                        .append(decodeString("").intern())
                        .toString(),
                TextUtils.join(decodeString("").intern(), events)
        );
        t = decodeSeed + 85;
        decodeCounter = t % 128;
    }

    /**
     * Deciphers the input two chars at a time with the four static key chars. The first deciphered
     * char then gives the length of the text taken after it. The input length must be even, or the
     * read of the second char of a pair overruns.
     */
    private static String decodeString(String s) {
        char[] c = null;
        if (s != null) {
            int t = decodeCounter + 81;
            decodeSeed = t % 128;
            c = s.toCharArray();
            t = decodeSeed + 87;
            decodeCounter = t % 128;
        }
        char[] r = new char[c.length];
        char[] q = new char[2];
        int t = decodeSeed + 107;
        decodeCounter = t % 128;
        for (int i = 0; i < c.length; i += 2) {
            int t2 = decodeCounter + 77;
            decodeSeed = t2 % 128;
            q[0] = c[i];
            q[1] = c[i + 1];
            BlockDecipher.decipherBlock(q, decodeKeyLow, decodeKeyHigh, decodeKeyTail, decodeKeyMid);
            r[i] = q[0];
            r[i + 1] = q[1];
        }
        // the first decoded char holds the length of the text
        int l = r[0];
        String decoded = new String(r, 1, l);
        int t3 = decodeSeed + 89;
        decodeCounter = t3 % 128;
        if (t3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return decoded;
    }
}
