/*
 * PairCipherDecoder supplies the display name and description required by NamedItem, decoding each
 * from fixed length, key and input arguments through decodePairs. The static counters stateA and
 * stateB are shared by all three methods and advanced on every call, so which branch runs depends
 * on how many calls came before.
 */
package fenronor.positioning.internal;

public final class PairCipherDecoder implements NamedItem {

    /**
     * Each step adds a constant and takes the result mod 128; the parity of that sum selects a
     * branch. The counters are updated without synchronization.
     */
    private static int stateA = 1;
    private static int stateB;
    /**
     * The width of the grid formed by alphabet, whose cell at first coordinate r and second
     * coordinate c sits at index r * separator + c.
     */
    private static char separator = 7;
    private static char[] alphabet = {};

    @Override
    public final String getDisplayName() {
        int i = stateA + 35;
        stateB = i % 128;
        // On the first call, stateA is 1, so i is 36. That is even, so the length is 233 and the
        // key is 112.
        String s = decodePairs(i % 2 != 0 ? 27708 : 233, (byte) (i % 2 != 0 ? 104 : 112), "").intern();
        int nextI = stateB + 39;
        stateA = nextI % 128;
        if ((nextI % 2 == 0 ? 78 : 67) != 67) {
            ((PairCipherDecoder) null).hashCode();
        }
        return s;
    }

    @Override
    public final String getDescription() {
        int i = stateA + 93;
        stateB = i % 128;
        int parity = i % 2;
        // Unlike the display name, the description always uses length 31 and key 66, whatever the
        // parity.
        String s = decodePairs(31, (byte) 66, "").intern();
        int next = stateB + 5;
        stateA = next % 128;
        int nextParity = next % 2;
        return s;
    }

    /**
     * Decodes the input two characters at a time, using the alphabet as a grid whose width is the separator.
     */
    private static String decodePairs(int len, byte key, String input) {
        char[] src;
        int k = stateB + 105;
        stateA = k % 128;
        if (k % 2 != 0) {
            src = input != null ? input.toCharArray() : null;
        } else {
            int badInt = 27 / 0;
            src = input != null ? input.toCharArray() : null;
        }

        char[] table = alphabet;
        char sep = separator;
        char[] result = new char[len];

        int i = 0;

        // For an odd length, the last character is decoded alone by subtracting the key. len is
        // then lowered so the pair loop covers only the even prefix. For length 31, result[30]
        // comes from src[30] and the pairs cover indexes 0 to 29.
        if (len % 2 != 0) {
            int cm = stateB + 61;
            stateA = cm % 128;
            int oddParity = cm % 2;
            len--;
            result[len] = (char) (src[len] - key);
        }

        if (len > 1) {
            while (true) {
                if (i < len) {
                    int t;
                    int f;
                    int sh = stateB + 99;
                    stateA = sh % 128;
                    char first = src[i];
                    char second = sh % 2 == 0 ? src[i >> 1] : src[i + 1];
                    // An identical pair skips the grid and only has the key subtracted from each
                    // character.
                    if (first == second) {
                        result[i] = (char) (first - key);
                        result[i + 1] = (char) (second - key);
                        int stateA1 = stateB + 47;
                        stateA = stateA1 % 128;
                    } else {
                        // CipherMath splits each character into two coordinates against the grid
                        // width, and the three cases below compare them.
                        int q = CipherMath.divide(first, sep);
                        int mq = CipherMath.remainder(first, sep);
                        int rb = CipherMath.divide(second, sep);
                        int mr = CipherMath.remainder(second, sep);
                        boolean remainEq = mq == mr;
                        // Matching second coordinates: each first coordinate is stepped back by
                        // previousIndex.
                        if (remainEq) {
                            int px = CipherMath.previousIndex(q, sep);
                            int py = CipherMath.previousIndex(rb, sep);
                            int cx = CipherMath.multiplyAdd(px, mq, sep);
                            int cy = CipherMath.multiplyAdd(py, mr, sep);
                            result[i] = table[cx];
                            result[i + 1] = table[cy];
                        } else if (q == rb) {
                            int nextA = stateB + 99;
                            stateA = nextA % 128;
                            int dir = nextA % 2;
                            int mxn = CipherMath.previousIndex(mq, sep);
                            int myn = CipherMath.previousIndex(mr, sep);
                            int cxn = CipherMath.multiplyAdd(q, mxn, sep);
                            int cyn = CipherMath.multiplyAdd(rb, myn, sep);
                            result[i] = table[cxn];
                            result[i + 1] = table[cyn];
                        } else {
                            t = CipherMath.multiplyAdd(q, mr, sep);
                            f = CipherMath.multiplyAdd(rb, mq, sep);
                            result[i] = table[t];
                            result[i + 1] = table[f];
                        }
                    }
                    i += 2;
                    int gg = stateB + 17;
                    stateA = gg % 128;
                    int y = gg % 2;
                    continue;
                }
                break;
            }
        }
        return new String(result);
    }
}
