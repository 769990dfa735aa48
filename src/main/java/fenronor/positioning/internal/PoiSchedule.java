/*
 * Holds one time restriction: a start period and count, an end period and count, and an optional
 * alternate period and count. The six JSON field names are decoded once at class load into static
 * fields, which fromJson then reads. PoiEntry calls fromJson for each element of its restrictions
 * array and compares those lists with equals. equals looks only at the start and end parts, so
 * schedules that differ only in the alternate part are equal.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.poi.PoiPeriod;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiSchedule {
    // control-flow counters; their parity selects branches, some of which throw
    private static int flowCounter = 1;
    /**
     * Static fields initialize in textual order, so charOffset must stay above the key fields. If
     * it were moved below them, it would still be 0 while they are decoded, and they would get
     * different strings.
     */
    private static int charOffset = 188;
    private static String startPeriodKey = decodeString(289, 4, 6, false, "").intern();
    private static String startCountKey = decodeString(291, 2, 3, false, "").intern();
    private static String endPeriodKey = decodeString(286, 8, 9, false, "").intern();
    private static String endCountKey = decodeString(289, 2, 7, false, "").intern();
    private static String altPeriodKey = decodeString(289, 4, 12, false, "").intern();
    private static String altCountKey = decodeString(290, 7, 9, false, "").intern();
    private static int flowState;
    public PoiPeriod startPeriod;
    public int startCount;
    public PoiPeriod endPeriod;
    public int endCount;
    public PoiPeriod altPeriod;
    public int altCount;

    static {
        int next = flowCounter + 11;
        flowState = next % 128;
    }

    private PoiSchedule(PoiPeriod startPeriod, int startCount, PoiPeriod endPeriod, int endCount, PoiPeriod altPeriod, int altCount) {
        this.startPeriod = startPeriod;
        this.startCount = startCount;
        this.endPeriod = endPeriod;
        this.endCount = endCount;
        this.altPeriod = altPeriod;
        this.altCount = altCount;
    }

    public static PoiSchedule fromJson(JSONObject json) throws JSONException {
        int next = flowState + 81;
        flowCounter = next % 128;
        PoiSchedule obj;
        // The four start and end fields are required. A missing one makes getString or getInt
        // throw JSONException, which PoiEntry catches and logs.
        PoiPeriod startPeriod = PoiPeriod.fromString(json.getString(startPeriodKey));
        int startCount = json.getInt(startCountKey);
        PoiPeriod endPeriod = PoiPeriod.fromString(json.getString(endPeriodKey));
        int endCount = json.getInt(endCountKey);
        PoiPeriod altPeriod = null;
        int altCount = 0;
        // The alternate count is read only when the alternate period key is present, and is then
        // required. Without that key, altPeriod stays null and altCount stays 0.
        if (json.has(altPeriodKey)) {
            int step = flowState + 85;
            flowCounter = step % 128;
            altPeriod = PoiPeriod.fromString(json.getString(altPeriodKey));
            altCount = json.getInt(altCountKey);
        }
        obj = new PoiSchedule(startPeriod, startCount, endPeriod, endCount, altPeriod, altCount);
        int last = flowState + 15;
        flowCounter = last % 128;
        return obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null) {
            int next = flowState + 29;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                boolean isSchedule = obj instanceof PoiSchedule;
                int trap = 54 / 0;
                if (!isSchedule) {
                    return false;
                }
            } else if (!(obj instanceof PoiSchedule)) {
                return false;
            }
            PoiSchedule other = (PoiSchedule) obj;
            if (other.startPeriod.equals(startPeriod) && other.startCount == startCount &&
                    other.endPeriod.equals(endPeriod) && other.endCount == endCount) {
                int last = flowState + 27;
                flowCounter = last % 128;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a string of localDecodedStringSize chars by shifting the encoded chars, rotating them
     * left and optionally reversing them. All six callers above pass false for localPadUsage, so
     * none of them uses the reversal.
     */
    private static String decodeString(int localKey, int localDataSize, int localDecodedStringSize, boolean localPadUsage, String localEncodedString) {
        char[] encoded = (localEncodedString != null) ? localEncodedString.toCharArray() : null;
        char[] shifted = new char[localDecodedStringSize];
        int start = 0;
        // First decryption phase: A->B
        for (int i = 0; i < localDecodedStringSize; i++) {
            int next = flowCounter + 31;
            flowState = next % 128;
            // Each char is shifted by localKey minus charOffset, and char arithmetic wraps.
            // Encoded char 100 with key 289 becomes 100 + 289 - 188 = 201. The encoded string must
            // have at least localDecodedStringSize chars.
            shifted[i] = (char) (encoded[i] + localKey);
            shifted[i] -= charOffset;
        }
        // Second decryption phase: B->C
        if (localDataSize > 0) {
            // Rotates left by localDataSize, which must not exceed the size: size 4 with
            // localDataSize 1 turns abcd into bcda.
            char[] temp = new char[localDecodedStringSize];
            System.arraycopy(shifted, 0, temp, 0, localDecodedStringSize);
            System.arraycopy(temp, 0, shifted, localDecodedStringSize - localDataSize, localDataSize);
            System.arraycopy(temp, localDataSize, shifted, 0, localDecodedStringSize - localDataSize);
        }
        char[] decoded;
        // Third decryption phase: C->D
        if (localPadUsage) {
            int next = flowCounter + 81;
            flowState = next % 128;
            decoded = new char[localDecodedStringSize];
            // An odd next starts at index 1, which leaves decoded[0] as the zero char.
            if (next % 2 != 0) {
                start = 1;
            }
            for (int i = start; i < localDecodedStringSize; i++) {
                int step = flowState + 67;
                flowCounter = step % 128;
                decoded[i] = shifted[localDecodedStringSize - i - 1];
            }
        } else {
            decoded = shifted;
        }
        String result = new String(decoded);
        int last = flowCounter + 19;
        flowState = last % 128;
        return result;
    }
}
