/*
 * Encodes byte arrays into '='-padded Base64 text. The alphabet is unscrambled once, at class
 * load, from an embedded string by decodeString, which applies BitPermutation.permuteChars and
 * then a key-driven XOR. The initializer also builds DECODE_TABLE as the reverse map from each
 * alphabet char to its position. encode turns the char array from encodeToChars into a String. The
 * static counters flowIndex and flowSeed change on most calls, but the encoded output does not
 * depend on them.
 */
package fenronor.positioning.internal;

import java.util.Arrays;

public final class Base64Encoder {
    /**
     * Used both by the permutation and by the position-based XOR in decodeString.
     */
    private static long decodeKey = 8342582087651558963L;
    private static final char[] ALPHABET;
    /**
     * Indexed by char code; entries left at -1 mark chars outside the alphabet.
     */
    private static final int[] DECODE_TABLE;
    private static int flowIndex;
    private static int flowSeed;

    static {
        flowSeed = 1;
        ALPHABET = decodeString("").intern().toCharArray();
        DECODE_TABLE = new int[256];
        Arrays.fill(DECODE_TABLE, -1);
        int length = ALPHABET.length;
        int i = 0;
        while (!(i >= length)) {
            int step = flowSeed + 21;
            flowIndex = step % 128;
            int stepParity = step % 2;
            // Alphabet chars need codes below 256 to fit the table; a repeated char keeps its
            // later position.
            DECODE_TABLE[ALPHABET[i]] = i;
            i++;
            int nextStep = flowIndex + 13;
            flowSeed = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        // '=' padding maps to zero
        DECODE_TABLE[61] = 0;
    }

    private static char[] encodeToChars(byte[] bytes) {
        int length;
        boolean empty;
        int step = flowSeed + 13;
        flowIndex = step % 128;
        int stepParity = step % 2;
        if (bytes != null) {
            int lengthStep = flowIndex + 57;
            flowSeed = lengthStep % 128;
            int lengthParity = lengthStep % 2;
            length = bytes.length;
        } else {
            length = 0;
        }
        if (length == 0) {
            empty = true;
        } else {
            empty = false;
        }
        if (!empty) {
            int wholeLength = length - (length % 3);
            // The output has four chars for each started group of three bytes: 5 bytes give ((5 -
            // 1) / 3 + 1) << 2 = 8.
            char[] chars = new char[((length - 1) / 3 + 1) << 2];
            int in = 0;
            int lastBits = 0;
            int out = 0;
            while (in < wholeLength) {
                int second = 1 + in;
                // Bytes 0x4D, 0x61, 0x6E pack big-endian into 0x4D616E, which splits into the
                // 6-bit indices 19, 22, 5 and 46. ALPHABET needs at least 64 chars for these
                // lookups.
                int triple = ((bytes[in] & 255) << 16) | ((bytes[second] & 255) << 8) | (bytes[second + 1] & 255);
                chars[out++] = ALPHABET[(triple >>> 18) & 63];
                chars[out++] = ALPHABET[(triple >>> 12) & 63];
                chars[out++] = ALPHABET[(triple >>> 6) & 63];
                chars[out++] = ALPHABET[triple & 63];
                in += 3;
            }
            int remainder = length - wholeLength;
            if (remainder > 0) {
                boolean twoLeft = remainder == 2;
                if (twoLeft) {
                    lastBits = (bytes[length - 1] & 255) << 2;
                }
                // Shifting the first byte left by 10 and the second by 2 fills 18 bits. For
                // example, 0x4D, 0x61 give 0x13584, then indices 19, 22 and 4, then one '='. A
                // single byte leaves lastBits at 0 and ends in '=='.
                int tail = ((bytes[wholeLength] & 255) << 10) | lastBits;
                chars[chars.length - 4] = ALPHABET[tail >> 12];
                chars[chars.length - 3] = ALPHABET[(tail >>> 6) & 63];
                char third;
                if (twoLeft) {
                    third = ALPHABET[tail & 63];
                    int padStep = flowSeed + 45;
                    flowIndex = padStep % 128;
                    int padParity = padStep % 2;
                } else {
                    third = '=';
                }
                chars[chars.length - 2] = third;
                chars[chars.length - 1] = '=';
            }
            return chars;
        }
        // Null and zero-length input both end here, so encode returns an empty string.
        return new char[0];
    }

    public static final String encode(byte[] bytes) {
        String str = new String(encodeToChars(bytes));
        int step = flowSeed + 97;
        flowIndex = step % 128;
        int stepParity = step % 2;
        return str;
    }

    // Unscrambles an embedded string; the first four chars are the key and are dropped.
    private static String decodeString(String str) {
        Object source = str;
        int step = flowIndex + 35;
        flowSeed = step % 128;
        converted:
        {
            if (step % 2 == 0) {
                int quotient = 39 / 0;
                if (str == null) {
                    break converted;
                }
            } else if (str == null) {
                break converted;
            }
            int convertStep = flowIndex + 25;
            flowSeed = convertStep % 128;
            int convertParity = convertStep % 2;
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] decoded = BitPermutation.permuteChars(decodeKey, chars);
        for (int index = 4; index < decoded.length; index++) {
            int loopStep = flowIndex + 23;
            flowSeed = loopStep % 128;
            int loopParity = loopStep % 2;
            // The loop never rewrites positions 0 to 3, so each later char is XORed with the same
            // four key chars and with its offset times decodeKey. Only the low 16 bits of that
            // long result are kept.
            decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * decodeKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
