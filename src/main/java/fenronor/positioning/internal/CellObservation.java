/*
 * Builds the JSON array for one cell observation. The provider, a CellInfoSource, supplies its own
 * entries first; one extra object with two keys is then appended, one of whose values is the
 * observation count. Keys and values come from decodeString, which rebuilds strings from keyTable
 * through CharGridMath index arithmetic. With no provider the result is an empty array, so the
 * provider must be set by package code before serialising.
 */
package fenronor.positioning.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellObservation {
    /**
     * Source of the base entries; when null, toJsonArray skips everything else and returns a new
     * empty array.
     */
    CellInfoSource provider;
    /**
     * Written into the appended object as a decimal string, e.g. 7 becomes "7".
     */
    int count;
    boolean valid;
    
    public final JSONArray toJsonArray() {
    	if (provider != null) {
    		// The extra object is added to the very array the provider returned, so the caller
    		// receives that array with one more element.
    		JSONArray array = provider.toJsonArray();
	        try {
	            JSONObject jsonObject = new JSONObject();
	            jsonObject.put(decodeString(3, (byte) 72, "").intern(), decodeString(14, (byte) 62, "").intern());
	            jsonObject.put(decodeString(5, (byte) 13, "").intern(), String.valueOf(count));
	            array.put(jsonObject);
	        }
	        catch (JSONException exception) {
	            // The new object is put into the array only after both of its keys succeed, so on
	            // a JSONException the provider's entries are returned unchanged.
	            return array;
	        }
	        return array;
    	} else {
	        JSONArray array = new JSONArray();
	        return array;
    	}
    }
    
    private static char decodeKey = (char) 4;
    private static char[] keyTable = new char[]{};

    // Decodes an obfuscated string constant: an odd last character is shifted back,
    // the rest is decoded pairwise through a character grid.
    private static String decodeString(int length, byte offset, String encoded) {
        final char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        final char[] table = keyTable;
        final char key = decodeKey;
        final char[] result = new char[length];
        // An odd length leaves one character unpaired; it is decoded by subtracting offset alone.
        // With length 3, result[2] is encodedChars[2] minus offset and the loop handles indices 0
        // and 1.
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (encodedChars[length] - offset);
        }
        // Each pair is decoded by one of four rules. Equal characters are both shifted back by
        // offset. A shared column moves both to the previous row. A shared row moves both to the
        // previous column. Otherwise each takes its own row and the other's column. encoded must
        // hold at least length characters, or the array reads throw.
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = encodedChars[index];
                char second = encodedChars[index + 1];
                if (first == second) {
                    result[index] = (char) (first - offset);
                    result[index + 1] = (char) (second - offset);
                } else {
                    int firstRow = CharGridMath.divide(first, key);
                    int firstColumn = CharGridMath.remainder(first, key);
                    int secondRow = CharGridMath.divide(second, key);
                    int secondColumn = CharGridMath.remainder(second, key);
                    if (firstColumn == secondColumn) {
                        int previousFirstRow = CharGridMath.previousIndex(firstRow, key);
                        int previousSecondRow = CharGridMath.previousIndex(secondRow, key);
                        int firstIndex = CharGridMath.multiplyAdd(previousFirstRow, firstColumn, key);
                        int secondIndex = CharGridMath.multiplyAdd(previousSecondRow, secondColumn, key);
                        result[index] = table[firstIndex];
                        result[index + 1] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int previousFirstColumn = CharGridMath.previousIndex(firstColumn, key);
                        int previousSecondColumn = CharGridMath.previousIndex(secondColumn, key);
                        int firstIndex = CharGridMath.multiplyAdd(firstRow, previousFirstColumn, key);
                        int secondIndex = CharGridMath.multiplyAdd(secondRow, previousSecondColumn, key);
                        result[index] = table[firstIndex];
                        result[index + 1] = table[secondIndex];
                    } else {
                        int firstIndex = CharGridMath.multiplyAdd(firstRow, secondColumn, key);
                        int secondIndex = CharGridMath.multiplyAdd(secondRow, firstColumn, key);
                        result[index] = table[firstIndex];
                        result[index + 1] = table[secondIndex];
                    }
                }
            }
        }
        return new String(result);
    }
    
}
