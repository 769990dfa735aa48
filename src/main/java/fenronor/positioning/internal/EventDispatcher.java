/*
 * Supplies PoiIndex with the POI-specific parts of config parsing. parseItem builds entries with
 * PoiEntry.fromJson, and parseKey joins two lower-cased string fields of the JSON object around a
 * separator. The config type and server addresses are fixed POI constants. Every string comes from
 * decodeString. Every method shares and advances the static counters, so branch choice depends on
 * the order of calls across all instances.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventDispatcher extends PoiIndex {
    // control-flow counters; their parity selects branches, some of which throw
    private static int flowCounter = 1;
    private static int flowState;
    /**
     * decodeString checks useBytes first. Nothing in this class reassigns either flag, so the byte
     * path is the one that runs and the char and int paths are not reached.
     */
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static char[] table = {};

    public EventDispatcher(Context mContext, Config2 mConfig, TimeCache mTimeCache,
                             boolean mOnlyExpectedToBeInProgress) {
        super(mContext, mConfig, mTimeCache, decodeString(null, null, 127, "").intern(), mOnlyExpectedToBeInProgress);
    }

    @Override
    public final ConfigEntry2 parseItem(JSONObject json) {
        int next = flowCounter + 43;
        flowState = next % 128;
        ConfigEntry2 entry;
        if (next % 2 != 0) {
            entry = PoiEntry.fromJson(json);
            int length = ((Object[]) null).length;
        } else {
            entry = PoiEntry.fromJson(json);
        }
        return entry;
    }

    @Override
    public final String parseKey(JSONObject json) throws JSONException {
        // The key is the first field lower-cased, then the separator, then the second field
        // lower-cased. Field values AB and Cd give ab, the separator, then cd, so entries that
        // differ only in letter case share a key. toLowerCase() uses the default locale. A missing
        // field makes getString throw JSONException.
        String key = (new StringBuilder())
                .append(json.getString(decodeString(null, null, 127, "").intern()).toLowerCase())
                .append(decodeString(null, null, 127, "").intern())
                .append(json.getString(decodeString(null, null, 127, "").intern()).toLowerCase())
                .toString();
        int next = flowState + 93;
        flowCounter = next % 128;
        return key;
    }

    @Override
    public final ConfigType getConfigType() {
        int next = flowCounter + 13;
        flowState = next % 128;
        ConfigType configType = ConfigType.POI;
        int last = flowState + 59;
        flowCounter = last % 128;
        if (last % 2 == 0) {
            int trap = 32 / 0;
        }
        return configType;
    }

    @Override
    public final ServerAddresses getServerAddresses() {
        int next = flowState + 19;
        flowCounter = next % 128;
        ServerAddresses addresses = ServerAddresses.POI_CONFIG;
        int last = flowCounter + 123;
        flowState = last % 128;
        return addresses;
    }

    /**
     * Subtracted from every table char; a negative difference wraps around when cast to char.
     */
    private static int charShift = 249;
    /**
     * Reads the input codes from last to first, so the output comes out in reverse order. Each
     * code is mapped through the table after adding localKeyIndex on the byte path, or after
     * subtracting it on the char and int paths.
     */
    private static String decodeString(int[] localCodes, String localChars, int localKeyIndex, String localEncodedString) {
        byte[] bytes = null;
        if (localEncodedString != null) {
            int next = flowCounter + 67;
            flowState = next % 128;
            bytes = localEncodedString.getBytes(StandardCharsets.ISO_8859_1);
            if (next % 2 != 0) {
                ((EventDispatcher) null).superHashCode();
            }
        }
        char[] chars = null;
        if (localChars != null) {
            int next = flowCounter + 89;
            flowState = next % 128;
            chars = localChars.toCharArray();
        }
        int offset = 0;
        if (useBytes) {
            int dataSize = bytes.length;
            char[] decoded = new char[dataSize];
            while (offset < dataSize) {
                // Java bytes are signed, so ISO-8859-1 chars above 127 give negative codes. Char
                // 200 becomes -56, and with localKeyIndex 127 the table index is 71. For bytes {2,
                // 5}, the output is table[132]-249, then table[129]-249.
                decoded[offset] = (char) (table[bytes[dataSize - 1 - offset] + localKeyIndex] - charShift);
                offset++;
                int next = flowCounter + 57;
                flowState = next % 128;
            }
            return new String(decoded);
        }
        if (useChars) {
            int dataSize = chars.length;
            char[] decoded = new char[dataSize];
            for (; offset < dataSize; offset++) {
                decoded[offset] = (char) (table[chars[dataSize - 1 - offset] - localKeyIndex] - charShift);
            }
            return new String(decoded);
        }
        int dataSize = localCodes.length;
        char[] decoded = new char[dataSize];
        while (offset < dataSize) {
            decoded[offset] = (char) (table[localCodes[dataSize - 1 - offset] - localKeyIndex] - charShift);
            offset++;
            int next = flowCounter + 109;
            flowState = next % 128;
        }
        return new String(decoded);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
