/*
 * Holds one configuration entry read from JSON: a name, a float value, a rank and a weight, plus
 * either nested child entries or a list of PoiSchedule restrictions. fromJson parses the top
 * level. When the child-array field is present, it hands each element to parseChild, which copies
 * the parent's rank and weight and reads only the child's own restrictions; otherwise it reads
 * restrictions directly. A JSONException is logged through AppLogger and turned into a null
 * return. Every JSON field name comes from decodeString, which runs pairs of ints through
 * BlowfishCipher with a copy of cipherKey.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.config.ConfigStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiEntry implements ConfigEntry2 {
    // control-flow counters; their parity selects branches, some of which throw
    private static int flowCounter = 1;
    /**
     * cipherKey is declared before children, so it is already set when the initializer of children
     * calls decodeString. If it were moved below, clone() would run on null and class
     * initialization would fail.
     */
    private static int[] cipherKey = {};
    /**
     * Decoded once at class load. fromJson and parseChild both use it as the key of the
     * restrictions array.
     */
    private static String children = decodeString(new int[]{}, 10).intern();
    private static int flowState;
    public String name;
    public float value;
    public ArrayList<PoiEntry> items;
    public ArrayList<PoiSchedule> restrictions;
    private ConfigStatus status;
    public int rank = 0;
    private int weight = 0;

    static {
        int next = flowCounter + 109;
        flowState = next % 128;
    }

    /**
     * Both lists start empty and non-null, which the loops in equals rely on.
     */
    private PoiEntry(String name, float value) {
        this.name = name;
        this.value = value;
        items = new ArrayList<PoiEntry>();
        restrictions = new ArrayList<PoiSchedule>();
    }

    @Override
    public final ConfigStatus getStatus() {
        int next = flowCounter + 89;
        flowState = next % 128;
        ConfigStatus current;
        if (next % 2 != 0) {
            current = status;
            int length = ((Object[]) null).length;
        } else {
            current = status;
        }
        int last = flowCounter + 89;
        flowState = last % 128;
        if (last % 2 == 0) {
            return current;
        }
        ((PoiEntry) null).superHashCode();
        return current;
    }

    @Override
    public final void setStatus(ConfigStatus status) {
        int next = flowState + 71;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            this.status = status;
            ((PoiEntry) null).superHashCode();
        } else {
            this.status = status;
        }
    }

    @Override
    public final String getId() {
        int next = flowCounter + 91;
        flowState = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return null;
    }

    @Override
    public final void setId(String id) {
        int next = flowState + 43;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 32 / 0;
        }
    }

    @Override
    public final String getName() {
        int next = flowState + 11;
        flowCounter = next % 128;
        String name1 = name;
        int last = flowCounter + 75;
        flowState = last % 128;
        return name1;
    }

    public static PoiEntry fromJson(JSONObject json) {
        try {
            // name and value are required, and value is read as a double and narrowed to float.
            // rank is also required, while weight falls back to 0 when absent.
            PoiEntry res = new PoiEntry(json.getString(decodeString(new int[]{}, 4).intern()), (float) json.getDouble(decodeString(new int[]{}, 10).intern()));
            int rank = json.getInt(decodeString(new int[]{}, 3).intern());
            int weight = json.optInt(decodeString(new int[]{}, 3).intern(), 0);
            res.rank = rank;
            res.weight = weight;
            // Whether this field is present picks the branch. If it is, its elements become child
            // entries. If it is not, the restrictions array under children is required, and a
            // missing array throws JSONException, which is logged and yields null.
            if (json.has(decodeString(new int[]{}, 4).intern())) {
                JSONArray items = json.getJSONArray(decodeString(new int[]{}, 4).intern());
                int i = 0;
                while (i < items.length()) {
                    int next = flowCounter + 27;
                    flowState = next % 128;
                    if (next % 2 != 0) {
                        // parseChild logs its own failures and returns null, so a bad child is
                        // stored as a null element and the parent still parses.
                        res.items.add(parseChild(items.getJSONObject(i), rank, weight));
                        i += 95;
                    } else {
                        res.items.add(parseChild(items.getJSONObject(i), rank, weight));
                        i++;
                    }
                    int last = flowCounter + 73;
                    flowState = last % 128;
                }
            } else {
                int next = flowCounter + 115;
                flowState = next % 128;
                JSONArray restrictions = json.getJSONArray(children);
                int i = 0;
                while (i < restrictions.length()) {
                    int step = flowCounter + 85;
                    flowState = step % 128;
                    if (step % 2 != 0) {
                        // PoiSchedule.fromJson throws JSONException when a required field is
                        // missing. The exception lands in the catch below and discards the whole
                        // entry.
                        res.restrictions.add(PoiSchedule.fromJson(restrictions.getJSONObject(i)));
                        i += 47;
                    } else {
                        res.restrictions.add(PoiSchedule.fromJson(restrictions.getJSONObject(i)));
                        i++;
                    }
                }
            }
            return res;
        } catch (JSONException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(new int[]{}, 20).intern(), e);
        }
        return null;
    }

    /**
     * Children inherit the parent's rank and weight instead of reading their own. Each child needs
     * a restrictions array and never reads nested items, so nesting goes one level deep.
     */
    private static PoiEntry parseChild(JSONObject json, int rank, int weight) {
        PoiEntry res;
        try {
            res = new PoiEntry(json.getString(decodeString(new int[]{}, 4).intern()), (float) json.getDouble(decodeString(new int[]{}, 10).intern()));
            JSONArray restrictions = json.getJSONArray(children);
            for (int i = 0; i < restrictions.length(); i++) {
                int next = flowState + 79;
                flowCounter = next % 128;
                res.restrictions.add(PoiSchedule.fromJson(restrictions.getJSONObject(i)));
            }
            res.rank = rank;
            res.weight = weight;
        } catch (JSONException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(new int[]{}, 20).intern(), e);
            return null;
        }
        int last = flowState + 55;
        flowCounter = last % 128;
        if (last % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return res;
    }

    @Override
    public final boolean equals(Object obj) {
        int next = flowState + 105;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
            if (obj == null) {
                return false;
            }
        } else if (obj == null) {
            return false;
        }
        if (!(obj instanceof PoiEntry))
            return false;
        PoiEntry other = (PoiEntry) obj;
        // Names are compared ignoring case. value uses float ==, so a NaN value matches nothing,
        // not even itself.
        if (!other.name.equalsIgnoreCase(name) || !(other.value == value) || !(other.rank == rank)) {
            return false;
        }
        int step = flowCounter + 101;
        flowState = step % 128;
        if (other.weight != weight) {
            return false;
        }
        // Containment is checked in one direction only. Every restriction and item of this entry
        // must appear in other's lists, but other may hold extras. With this holding [s1] and
        // other holding [s1, s2], the result is true, while the reverse call is false.
        for (PoiSchedule poiSchedule : restrictions) {
            int loop = flowCounter + 17;
            flowState = loop % 128;
            // contains uses PoiSchedule.equals, which ignores the alternate period and count.
            if (!other.restrictions.contains(poiSchedule)) {
                int miss = flowState + 125;
                flowCounter = miss % 128;
                return false;
            }
        }
        for (PoiEntry item : items)
            if (!other.items.contains(item)) {
                return false;
            }
        return true;
    }

    /**
     * Each int yields two chars, its high and low 16 bits, so one pair of ints fills the four-char
     * block: 0x00030007 gives chars 3 and 7. localData needs an even length. localLength cuts the
     * result and must be at most twice that length.
     */
    private static String decodeString(int[] localData, int localLength) {
        char[] localTempChars = new char[4];
        char[] localDecoded = new char[localData.length << 1];
        // Cloned so that whatever processBlock does to the key array does not reach cipherKey or
        // later calls.
        int[] key = cipherKey.clone();
        for (int counter = 0; counter < localData.length; counter += 2) {
            int next = flowState + 101;
            flowCounter = next % 128;
            localTempChars[0] = (char) (localData[counter] >> 16);
            localTempChars[1] = (char) localData[counter];
            localTempChars[2] = (char) (localData[counter + 1] >> 16);
            localTempChars[3] = (char) localData[counter + 1];
            BlowfishCipher.processBlock(localTempChars, key, false);
            int position = counter << 1;
            localDecoded[position] = localTempChars[0];
            localDecoded[position + 1] = localTempChars[1];
            localDecoded[position + 2] = localTempChars[2];
            localDecoded[position + 3] = localTempChars[3];
            int last = flowState + 47;
            flowCounter = last % 128;
        }
        return new String(localDecoded, 0, localLength);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
