/*
 * Turns a StateModel into a Parcelable through the converter and broadcasts it in an Intent sent
 * through the held Context; both the action and the extra key come from decodeString, so receivers
 * must match those decoded values exactly.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userstate.StateModel;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public final class StateBroadcaster {

    private static long cipherKey = -1436183478135173681L;

    StateSink sink;
    public ParcelConverter converter;
    public Context context;

    public StateBroadcaster(Context context, StateSink sink, ParcelConverter converter) {
        this.context = context;
        this.sink = sink;
        this.converter = converter;
    }

    public final void broadcast(StateModel model) {
        Intent intent = new Intent();
        intent.setAction(decodeString("")
                .intern());
        // Limiting the Intent to the app's own package keeps it from reaching receivers in other
        // apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra(decodeString("")
                .intern(), (Parcelable) converter.getState(model));
        context.sendBroadcast(intent);
    }

    // Decodes an obfuscated string: the first four chars are a seed that is XORed into the rest.
    public static String decodeString(String string) {
        char[] chars = BitPermutation.permuteChars(cipherKey, string != null ? string.toCharArray() : null);
        // From index 4 on, each char is mixed with seed char i % 4 and with (i - 4) times the key,
        // then cut to 16 bits by the char cast.
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
}
