/*
 * Supplies PoiIndex with the registry-specific parts of config parsing. parseKey reads one string
 * field of a JSON object, parseItem builds the entry with ConfigEntry.fromJson, and getConfigType
 * and getServerAddresses return fixed REGISTRY constants. The constructor hands the superclass a
 * string built by decodeString. Every method advances the two static counters modulo 128.
 * decodeString and all instances share these counters, so the branch a call takes depends on the
 * order of every earlier call.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRegistry extends PoiIndex {
    // control-flow counters; their parity selects branches, some of which throw
    private static int flowCounter = 1;
    private static int flowState;
    private static char[] table = {};

    public ConfigRegistry(Context mContext, Config2 mConfig, TimeCache mTimeCache,
                               boolean mOnlyExpectedToBeInProgress) {
        super(mContext, mConfig, mTimeCache, decodeString("", false, new int[]{}).intern(), mOnlyExpectedToBeInProgress);
    }

    @Override
    public final String parseKey(JSONObject json) throws JSONException {
        int next = flowState + 79;
        flowCounter = next % 128;
        // The parity of next sets the localReverse flag, so the field name looked up depends on
        // the counter state at the time of the call. If the field is missing, getString throws
        // JSONException, which propagates to the caller as declared.
        String key = json.getString(decodeString("", next % 2 == 0, new int[]{}).intern());
        int last = flowCounter + 39;
        flowState = last % 128;
        if (last % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return key;
    }

    @Override
    public final ConfigEntry2 parseItem(JSONObject json) {
        int next = flowCounter + 89;
        flowState = next % 128;
        ConfigEntry configEntry = ConfigEntry.fromJson(json);
        int last = flowState + 105;
        flowCounter = last % 128;
        return configEntry;
    }

    @Override
    public final ConfigType getConfigType() {
        int next = flowCounter + 121;
        flowState = next % 128;
        ConfigType configType = ConfigType.REGISTRY;
        int last = flowState + 65;
        flowCounter = last % 128;
        if (last % 2 != 0) {
            return configType;
        }
        int trap = 75 / 0;
        return configType;
    }

    @Override
    public final ServerAddresses getServerAddresses() {
        int next = flowCounter + 9;
        flowState = next % 128;
        ServerAddresses addresses;
        if (next % 2 != 0) {
            addresses = ServerAddresses.REGISTRY_CONFIG;
            int length = ((Object[]) null).length;
        } else {
            addresses = ServerAddresses.REGISTRY_CONFIG;
        }
        return addresses;
    }

    // localParams holds offset into the table, length, subtracted shift and rotation
    private static String decodeString(String localEncodedString, boolean localReverse, int[] localParams) {
        // ISO-8859-1 encodes each char from 0 to 255 as one byte, so flags[i] lines up with
        // character i of the encoded string. flags stays null when no string is given.
        byte[] flags = null;
        if (localEncodedString != null) {
            int next = flowCounter + 33;
            flowState = next % 128;
            flags = localEncodedString.getBytes(StandardCharsets.ISO_8859_1);
            if (next % 2 != 0) {
                ((ConfigRegistry) null).superHashCode();
            }
        }
        int offset = localParams[0];
        int size = localParams[1];
        int shift = localParams[2];
        int rotation = localParams[3];
        char[] tempBuff = new char[size];
        // Copies size chars of the table, starting at offset. If offset plus size goes past the
        // end of the table, this throws ArrayIndexOutOfBoundsException.
        System.arraycopy(table, offset, tempBuff, 0, size);
        char[] decoded;
        // Without flags, the table chars are used as they are. With flags, each output char is
        // twice the table char, plus one when its flag is 1, minus the previous output char. Table
        // chars {3, 5} with flags {1, 0} give 3*2+1-0 = 7, then 5*2-7 = 3.
        if (flags == null) {
            decoded = tempBuff;
        } else {
            decoded = new char[size];
            char previous = 0;
            for (int i = 0; i < size; i++) {
                if (flags[i] == 1) {
                    decoded[i] = (char) ((tempBuff[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((tempBuff[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        }

        // Rotates left by rotation places: size 5 with rotation 2 turns abcde into cdeab. rotation
        // must not exceed size.
        if (rotation > 0) {
            char[] rotated = new char[size];
            System.arraycopy(decoded, 0, rotated, 0, size);
            System.arraycopy(rotated, 0, decoded, size - rotation, rotation);
            System.arraycopy(rotated, rotation, decoded, 0, size - rotation);
        }

        char[] result;
        if (localReverse) {
            int next = flowCounter + 65;
            flowState = next % 128;
            result = new char[size];
            // An odd next starts the reversal at index 1, which leaves result[0] as the zero char.
            int start = (next % 2 != 0) ? 1 : 0;
            for (int i = start; i < size; i++) {
                result[i] = decoded[size - i - 1];
            }
        } else {
            result = decoded;
        }

        // Subtracts localParams[2], the same value as shift, from each char. When result is
        // decoded itself, this changes it in place. An even next skips the first char.
        if (shift > 0) {
            int next = flowState + 19;
            flowCounter = next % 128;
            int start = 0;
            if (next % 2 == 0) {
                start = 1;
            }
            for (int i = start; i < size; i++) {
                result[i] -= localParams[2];
            }
        }

        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
