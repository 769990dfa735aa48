package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A URL-encoded query key-value pair with a rank used for ordering.
 */
public final class EncodedParam implements Comparable {
    private static char cipherKeyA = '\uf507';
    private static char cipherKeyE = '\u3591';
    private static int callIndex;
    private static int callStep = 1;
    private static char cipherKeyI = '\u4174';
    private static char cipherKeyJ = '\u2107';
    String encodedKey;
    private String value;
    private int rank;

    @Override
    public final int compareTo(Object anotherEncodedParam) {
        int step = callIndex + 63;
        callStep = step % 128;
        EncodedParam other = (EncodedParam) anotherEncodedParam;
        if (other.rank == rank) {
            step = callIndex + 113;
            callStep = step % 128;
            return 0;
        }
        if (!(other.rank < rank)) {
            return -1;
        }
        step = callStep + 47;
        callIndex = step % 128;
        return 1;
    }

    public EncodedParam(String name, String value, int rank) {
        try {
            encodedKey = URLEncoder.encode(name, decodeString("").intern());
        } catch (UnsupportedEncodingException exception) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decodeString("")
                    .intern());
        }
        this.value = value;
        this.rank = rank;
    }

    @Override
    public final String toString() {
        String text = new StringBuilder().append(encodedKey).append(decodeString("").intern()).append(value)
                .append(decodeString("").intern()).append(rank).toString();
        int step = callStep + 7;
        callIndex = step % 128;
        return text;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString("").intern(), encodedKey);
            json.put(decodeString("").intern(), value);
            json.put(decodeString("").intern(), this.rank);
        } catch (JSONException exception) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decodeString("")
                    .intern());
        }
        int step = callStep + 41;
        callIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return json;
    }

    // Decodes an obfuscated string block by block; the first decoded char holds the length
    private static String decodeString(String base64Str) {
        int step = callStep + 103;
        callIndex = step % 128;
        if (step % 2 != 0) {
            int crash = 97 / 0;
        }
        char[] chars = null;
        if (base64Str != null) {
            step = callIndex + 123;
            callStep = step % 128;
            chars = base64Str.toCharArray();
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        char[] out = new char[chars.length];
        char[] block = new char[2];
        for (int position = 0; position < chars.length; position += 2) {
            block[0] = chars[position];
            int next = position + 1;
            block[1] = chars[next];
            BlockDecipher.decipherBlock(block, cipherKeyA, cipherKeyE, cipherKeyJ, cipherKeyI);
            out[position] = block[0];
            out[next] = block[1];
        }
        char length = out[0];
        return new String(out, 1, length);
    }
}
