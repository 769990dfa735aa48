package fenronor.positioning.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class SessionTracker {
    private static int keyOffset = 97;
    private static boolean useByteInput = true;
    // Counters driving the opaque branch conditions
    private static int flowSeed;
    private static boolean useCharInput = true;
    private static int flowState = 1;
    private static char[] keyTable = {};
    private ArrayList<Object> items = new ArrayList<>();
    private Map<String, Object> properties = new HashMap<>();
    private Map<Long, String> entriesByTime = new TreeMap<>();
    private long lastTimestamp = 0L;
    private long sessionStart = 0L;
    private long elapsed = 0L;
    private String currentValue = "";
    private String previousValue = "";
    private String storedKey = decode(127, null, null, "").intern();
    private String prefsName = decode(127, null, null, "").intern();
    private long lastSaved = 0L;
    private Context context;
    private InstalledAppsReporter listener;

    public SessionTracker(Context context, InstalledAppsReporter listener) {
        this.context = context;
        this.listener = listener;
        this.sessionStart = this.context.getSharedPreferences(prefsName, 0)
                .getLong(decode(127, null, null, "").intern(), System.currentTimeMillis());
    }

    // Decodes an obfuscated string from the key table.
    private static String decode(int offset, String chars, int[] codes, String bytes) {
        try {
            byte[] byteInput = bytes != null ? bytes.getBytes("") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            char[] table = keyTable;
            int shift = keyOffset;
            boolean byteMode = useByteInput;
            if (byteMode) {
                int length = byteInput.length;
                char[] result = new char[length];
                int position = 0;
                while (position < length) {
                    int next = flowSeed + 105;
                    flowState = next % 128;
                    if (next % 2 == 0) {
                        result[position] = (char) (table[byteInput[(length >> 0) / position] % offset] % shift);
                        position += 78;
                        continue;
                    }
                    result[position] = (char) (table[byteInput[length - 1 - position] + offset] - shift);
                    position++;
                }
                return new String(result);
            }
            if (useCharInput) {
                int length = charInput.length;
                char[] result = new char[length];
                int position = 0;
                while (position < length) {
                    int next = flowSeed + 119;
                    flowState = next % 128;
                    if (next % 2 == 0) {
                        result[position] = (char) (table[charInput[length % 0 / position] << offset] * shift);
                        position += 116;
                        continue;
                    }
                    result[position] = (char) (table[charInput[length - 1 - position] - offset] - shift);
                    position++;
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int position = 0; position < length; position++) {
                result[position] = (char) (table[codes[length - 1 - position] - offset] - shift);
            }
            String decoded = new String(result);
            int next = flowSeed + 65;
            flowState = next % 128;
            if (next % 2 == 0) {
                int unused = 94 / 0;
            }
            return decoded;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
