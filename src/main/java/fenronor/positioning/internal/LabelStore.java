package fenronor.positioning.internal;

import fenronor.pd.service.accelerometerlabeling.Label;

import android.content.Context;
import android.content.SharedPreferences;

public final class LabelStore implements LabelSetting {
    private static long xorKey = -8335697884489558608L;
    // Counters driving the opaque branch conditions
    private static int flowState = 1;
    private static int flowSeed;
    public SharedPreferences enabledLabels;

    public LabelStore(Context context) {
        this.enabledLabels = context.getSharedPreferences(LabelStore.decode("", 0, '\u0000', "", "").intern(), 0);
    }

    @Override
    public final boolean isLabelEnabled(Label label) {
        int next = flowSeed + 89;
        flowState = next % 128;
        int parity = next % 2;
        boolean enabled = this.enabledLabels.getBoolean(label.name(), false);
        int after = flowState + 21;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            return enabled;
        }
        int unused = 41 / 0;
        return enabled;
    }

    // Decodes an obfuscated string with a rolling key.
    private static String decode(String seed, int shift, char mask, String key, String input) {
        char[] inputChars = null;
        if (input != null) {
            int next = flowSeed + 121;
            flowState = next % 128;
            int parity = next % 2;
            inputChars = input.toCharArray();
        }
        char[] keyChars = null;
        if (key != null) {
            keyChars = key.toCharArray();
            int next = flowState + 121;
            flowSeed = next % 128;
            int parity = next % 2;
        }
        char[] keyValue = (seed != null ? seed.toCharArray() : null).clone();
        char[] reverseKeyValue = keyChars.clone();
        keyValue[0] = (char) (mask ^ keyValue[0]);
        reverseKeyValue[2] += (char) shift;
        int length = inputChars.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            AppUtils.advanceKey(keyValue, reverseKeyValue, index);
            result[index] = (char) (int) (inputChars[index] ^ keyValue[(index + 3) % 4] ^ xorKey);
        }
        return new String(result);
    }
}
