/*
 * Holds one named configuration entry: a float aggregation, an extra string, a status, an id and a
 * list of ScoredLabel items. Instances are built only through fromJson, which reads a required
 * name, an optional numeric aggregation, an optional item array and an optional extra string; any
 * JSONException yields null. equals compares two entries field by field. The static counters
 * nextSequence and write are shared by every instance and rewritten by the accessors, fromJson,
 * equals and decode.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigEntry implements ConfigEntry2 {
    private static long nextKey = -4170464871764150240L;
    private static int nextSequence = 1;
    private static char[] companion = {};
    /**
     * Computed once at class initialisation, after nextKey, nextSequence and companion are set,
     * because decode reads all three; fromJson uses it as the key for extra.
     */
    public static String EXTRA_KEY = decode('\ue589', 8, 18).intern();
    public static String titleKey;
    private static int write;

    private String id;
    private ConfigStatus status;
    private String name = null;
    public float aggregation = 0.0f;
    public String extra = "";
    /**
     * Created empty in the constructor, so an entry never holds a null list, and fromJson can
     * append to it directly.
     */
    public ArrayList<ScoredLabel> items;

    static {
        // This block runs after the EXTRA_KEY initializer, so it reads nextSequence as decode left
        // it, not the declared starting value 1.
        int counter = nextSequence + 1;
        write = counter % 128;
    }

    /**
     * Private, so within this class fromJson is the only way to build an entry.
     */
    private ConfigEntry(String name, float aggr) {
        this.name = name;
        this.aggregation = aggr;
        this.items = new ArrayList<>();
    }

    @Override
    public final String getName() {
        int counter = write + 107;
        nextSequence = counter % 128;
        if (counter % 2 == 0) {
            int trap = 41 / 0;
        }
        return this.name;
    }

    @Override
    public final ConfigStatus getStatus() {
        int counter = write + 123;
        nextSequence = counter % 128;
        ConfigStatus result = this.status;
        int next = write + 71;
        nextSequence = next % 128;
        if (next % 2 == 0) {
            int trap = 44 / 0;
        }
        return result;
    }

    @Override
    public final void setStatus(ConfigStatus status) {
        int counter = nextSequence + 65;
        write = counter % 128;
        this.status = status;
        if (counter % 2 != 0) {
            int trap = 62 / 0;
        }
    }

    @Override
    public final String getId() {
        int counter = write + 109;
        nextSequence = counter % 128;
        if (counter % 2 == 0) {
            int trap = 93 / 0;
        }
        return this.id;
    }

    @Override
    public final void setId(String str) {
        int counter = write + 87;
        nextSequence = counter % 128;
        this.id = str;
        int next = nextSequence + 81;
        write = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * The name comes from getString, which throws when the key is absent, so the whole call then
     * prints the trace and returns null. The aggregation comes from optDouble, which gives NaN for
     * an absent key, so it is stored as a float NaN.
     */
    public static ConfigEntry fromJson(JSONObject json) {
        try {
            ConfigEntry ce = new ConfigEntry(json.getString(decode('\0', 4, 0).intern()),
                    (float) json.optDouble(decode('\u0a61', 10, 4).intern()));
            if (json.has(decode('\0', 4, 14).intern())) {
                int counter = nextSequence + 113;
                write = counter % 128;
                // Each element is parsed by ScoredLabel.fromJson in array order. getJSONObject
                // throws on a non-object element, and that failure turns the whole result into
                // null rather than skipping the element.
                JSONArray items = json.getJSONArray(decode('\0', 4, 14).intern());
                int i = 0;
                while (i < items.length()) {
                    int step = write + 113;
                    nextSequence = step % 128;
                    ce.items.add(ScoredLabel.fromJson(items.getJSONObject(i)));
                    if (step % 2 != 0) {
                        i++;
                    } else {
                        i += 112;
                    }
                }
            }
            // When the key is absent, extra keeps its initial empty string.
            if (json.has(EXTRA_KEY)) {
                ce.extra = json.getString(EXTRA_KEY);
            }
            return ce;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries match when the names and extras are equal ignoring case, the aggregations are
     * exactly equal and the item lists have the same size. The containment check ignores repeats:
     * this [a, a] and other [a, b] pass, because a is found both times.
     */
    @Override
    public final boolean equals(Object obj) {
        // A null argument or one of another type gives false.
        if (obj != null && obj instanceof ConfigEntry) {
            int counter = nextSequence + 75;
            write = counter % 128;
            ConfigEntry other = (ConfigEntry) obj;
            if (counter % 2 != 0) {
                boolean sameName = other.name.equalsIgnoreCase(this.name);
                ((ConfigEntry) null).superHashCode();
                if (!sameName) {
                    return false;
                }
            } else if (!other.name.equalsIgnoreCase(this.name)) {
                return false;
            }
            if (other.aggregation == this.aggregation) {
                int next = nextSequence + 117;
                write = next % 128;
                if (other.extra.equalsIgnoreCase(this.extra) && other.items.size() == this.items.size()) {
                    // Both hold as many items, and every item of this entry has to be present in the other one.
                    for (ScoredLabel label : this.items) {
                        if (!other.items.contains(label)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // Decodes i characters of the companion table starting at i2, keyed by c.
    private static String decode(char c, int i, int i2) {
        int counter = nextSequence + 91;
        write = counter % 128;
        char[] c2 = new char[i];
        int i3 = counter % 2 != 0 ? 1 : 0;
        while (i3 < i) {
            int step = write + 105;
            nextSequence = step % 128;
            if (step % 2 == 0) {
                c2[i3] = (char) (int) ((companion[i2 >> i3] ^ i3 - nextKey) - c);
                i3 += 113;
            } else {
                c2[i3] = (char) (int) (companion[i2 + i3] ^ i3 * nextKey ^ c);
                i3++;
            }
            int next = nextSequence + 101;
            write = next % 128;
        }
        return new String(c2);
    }

    /**
     * Returns the Object hash code for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
