/*
 * Keeps one boolean on/off flag in SharedPreferences. isEnabled reads it and setEnabled writes it,
 * and both get the preferences name from decodeString, which builds strings from encodedBytes and
 * the static numeric fields. The flag key is built the same way, once, when the class initializes.
 * Two static counters, guardA and guardB, change on each call, and their parity picks between
 * branches.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple class to store on/off settings
 */
public final class SettingsStore2 {

    /**
     * Returns the stored flag, or true when the key has never been written, so the setting counts
     * as on by default.
     */
    public static boolean isEnabled(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(decodeString(-102,(byte)-15,(short)0,1543151211,-8861379).intern(), Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getBoolean(enabledKey, true);
        }
        guardB = (guardA + 67) % 128;
        int next = guardB + 121;
        guardA = next % 128;
        if (next % 2 == 0) {
            return true;
        }
        int length = ((Object[]) null).length;
        return true;
    }
    
    /**
     * The parity of guardB + 89 picks which decodeString arguments and which opening mode are used
     * to get the preferences file.
     */
    public static void setEnabled(Context context, boolean enabled) {
        int next = guardB + 89;
        guardA = next % 128;
        SharedPreferences settings;
        if (next % 2 == 0) {
            settings = context.getSharedPreferences(
                    decodeString(-102,(byte)-15,(short)0,1543151211,-8861379).intern(), Context.MODE_PRIVATE);
            if (settings == null)
                return;
        } else {
            settings = context.getSharedPreferences(
                    decodeString(123,(byte)120,(short)1,1543151211,-8861379).intern(), 1);
            if (settings == null)
                return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(enabledKey, enabled);
        // commit writes to storage synchronously, so the new value is saved before this method
        // goes on.
        editor.commit();
        next = guardB + 5;
        guardA = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int quotient = 14 / 0;
    }
    /**
     * decodeBias, decodeSeed and decodeOffset are constants that decodeString adds to its
     * arguments to find positions in encodedBytes and the first character.
     */
    private static int decodeBias = 8861379;
    private static int decodeSeed = -1543151129;
    private static int decodeOffset = 101;
    private static byte[] encodedBytes = {};


    /**
     * guardA and guardB always stay in 0..127 because each update takes % 128.
     */
    private static int guardA = 0 ;


    private static int guardB = 1 ;

    // key of the stored on/off flag, decoded once the tables above are set
    private static final String enabledKey =
            decodeString(-102,(byte)-69,(short)0,1543151211,-8861370).intern();

    static {
        int next = guardA + 3;
        guardB = next % 128;
        if (next % 2 == 0) {
            ((SettingsStore2) null).baseHashCode();
        }
    }


    /**
     * The length of the result is start + decodeOffset. For example, -102 + 101 = -1 marks a first
     * segment, whose real length is then read from encodedBytes at decodeBias + offset.
     */
    private static String decodeString(int start, byte key, short shift, int n, int offset) {
        StringBuilder result = new StringBuilder();
        int n1 = start + decodeOffset;
        boolean firstSegment = n1 == -1;
        if (firstSegment)
        {
        if (encodedBytes != null) {
            guardB = (guardA + 37) % 128;
            n1 = (byte)(encodedBytes[decodeBias + offset] + decodeOffset);}
        else n1 = (short)(((short[])(null))[decodeBias + offset] + decodeOffset);}
        if (n1 > 0) {
            guardB = (guardA + 55) % 128;
            int extra = 0;
            if (firstSegment) {
                extra = 1;
            } else {
                guardA = (guardB + 45) % 128;
            }
            // index starts at the last byte of the segment and moves back by one for each
            // character after the first.
            int index = offset + n1 - 2 + decodeBias + extra;
            char ch = (char)(n + decodeSeed);
            result.append(ch);
            guardA = (guardB + 119) % 128;
            // Each later character is the previous one plus a delta taken from a byte (byte plus
            // shift, XOR key), so the characters build on each other.
            for (int index2 = 1; index2 < n1; index2++) {
                int next = guardA + 33;
                guardB = next % 128;
                if (next % 2 != 0)
                {
                if (encodedBytes == null) {
                    ch += (short)(((short[])(null))[index] + shift) ^ key;
                    index--;
                }
                else {
                    ch += (byte)(encodedBytes[index] + shift) ^ key;
                    index--;
                }
                }
                else {
                    byte[] bytes = encodedBytes;
                    ((SettingsStore2) null).baseHashCode();
                    if (bytes == null) {
                    ch += (short)(((short[])(null))[index] + shift) ^ key;
                    index--;
                }
                else {
                    ch += (byte)(encodedBytes[index] + shift) ^ key;
                    index--;
                }
                }
                result.append(ch);
            }}
        // When the length is zero or negative, no characters are added and an empty string is
        // returned.
        return result.toString();
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
