/*
 * Turns a GsmCellLocation into a JSON array of two objects, one for the cell id and one for the
 * location area code. Each object pairs a fixed name entry with the number written as a decimal
 * string. Both numbers are copied at construction, so later changes to the location object do not
 * show up. decodeString and rethrowUnchecked work as in FallbackSource, except that stateA is the
 * value subtracted from each table entry.
 */
package fenronor.positioning.internal;

import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GsmCellSource implements CellInfoSource {
    private final int cellId;
    private final int locationAreaCode;

    public GsmCellSource(GsmCellLocation location) {
        // Android returns -1 when the id or area code is unknown, and that value is kept and
        // written as "-1".
        cellId = location.getCid();
        locationAreaCode = location.getLac();
    }
    
    @Override
    public final JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject cidObj = new JSONObject();
            cidObj.put(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern());
            cidObj.put(decodeString(null, null, 127, "").intern(), String.valueOf(cellId));
            array.put(cidObj);

            JSONObject lacObj = new JSONObject();
            lacObj.put(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern());
            lacObj.put(decodeString(null, null, 127, "").intern(), String.valueOf(locationAreaCode));
            array.put(lacObj);
            
        } catch (JSONException ignored) {}
        return array;
    }

    private static int stateA = 15;
    private static char[] keyTable = new char[]{};
    private static boolean stringFlag = true;
    private static boolean secondaryFlag = true;

    // Decodes an obfuscated string constant by reverse table lookup.
    private static String decodeString(int[] encodedInts, String encodedChars, int offset, String encodedBytes) {
        try {
            final byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("ISO-8859-1") : null;
            final char[] chars = encodedChars != null ? encodedChars.toCharArray() : null;
            final char[] table = keyTable;
            final int key = stateA;
            // The callers here pass null for the char and int inputs. They rely on stringFlag
            // staying true so that only the byte branch runs.
            if (stringFlag) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - key);
                }
                return new String(result);
            }
            if (secondaryFlag) {
                int length = chars.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[chars[length - 1 - index] - offset] - key);
                }
                return new String(result);
            }
            int length = encodedInts.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[encodedInts[length - 1 - index] - offset] - key);
            }
            return new String(result);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * T is inferred as unchecked at the call site, so a checked exception escapes decodeString
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
    
}
