/*
 * A location provider whose platform provider name is decoded once and passed to
 * LocationProviderBase, which handles all availability checks and update requests; getName returns
 * the same decoded name.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public final class FixedLocationProvider extends LocationProviderBase {

    /**
     * Used both by BitPermutation.permuteChars and as the multiplier in the XOR step of
     * decodeString.
     */
    private static long seed = 6582146720814224775L;

    private static int state3 = 1;

    private static int counter6;

    public FixedLocationProvider(Context context, LocationManager locationManager,
                                 ListenerHolder<LocationListener> listenerHolder) {

        super(context, locationManager, listenerHolder, decodeString("").intern());
    }

    @Override
    public final String getName() {
        int tempc = counter6 + 87;
        state3 = tempc % 128;
        String name = decodeString("").intern();
        int tempd = state3 + 67;
        counter6 = tempd % 128;
        return name;
    }

    /**
     * After permutation, the first four chars act as a key. Each later char at index k is XORed
     * with the char at k mod 4 and with (k - 4) times seed, cut to a char. For k = 6 that is char
     * 2 and 2 * seed. The four key chars are then dropped from the result.
     */
    private static String decodeString(String s) {

        char[] c;
        if (s != null) {
            int tempc = counter6 + 55;
            state3 = tempc % 128;
            c = s.toCharArray();
        } else {
            c = null;
        }

        char[] charsPerm = BitPermutation.permuteChars(seed, c);
        for (int k = 4; k < charsPerm.length; k++) {
            charsPerm[k] = (char) (charsPerm[k] ^ charsPerm[k % 4] ^ (k - 4) * seed);
        }
        String s2 = new String(charsPerm, 4, charsPerm.length - 4);

        int tempc = state3 + 13;
        counter6 = tempc % 128;
        if (tempc % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return s2;
    }
}
