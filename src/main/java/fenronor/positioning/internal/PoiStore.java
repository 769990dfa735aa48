/*
 * Loads a saved POI and its score from a private SharedPreferences file whose file and key names
 * come from decode, which deciphers its input two chars at a time.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;

public final class PoiStore {

    SharedPreferences prefs ;
    POI poi = null;
    float score = 0;
    public PoiStore(Context context ) {
        prefs = context.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
        // The stored string is handed to ObjectSerializer; with no entry, the default null is
        // passed.
        poi = (POI) ObjectSerializer.deserialize(prefs.getString(decode("").intern(), null));
        // A missing score reads as 0.
        score = prefs.getFloat(decode("").intern(), 0);
    }

    static String decode(String sym) {
        char[] x = sym != null ? sym.toCharArray() : null;
        char[] block = new char[x.length];
        char decipher[] = new char[2];
        // Input length must be even, because each step reads x[i + 1].
        for (int i = 0; i < x.length; i += 2) {
            decipher[0] = x[i];
            decipher[1] = x[i + 1];
            BlockDecipher.decipherBlock(decipher, keyA, keyB, keyC, keyD);
            block[i] = decipher[0];
            block[i + 1] = decipher[1];
        }
        // the first deciphered char holds the length of the text
        return new String(block, 1, block[0]);
    }

    private static char keyA = '\ub609';
    private static char keyB = '\ue580';
    private static char keyC = '\ua196';
    private static char keyD = '\u2e11';
}
