package fenronor.positioning.internal;

public final class StringDecoder {

    private static int stateCounter;
    private static int scrambleIndex = 1;
    private static long xorKey = 5428676246111699247L;
    private static char[] charTable = new char[]{};

    public static final String[] sharedStrings;
    public static final String[] defaultStrings;

    public String tag;
    public String label;

    static {
        // Decoded but not kept.
        String[] allStrings = new String[]{
                decodeString('\u0000', 3, 0).intern(),
                decodeString('\u89ce', 12, 3).intern(),
                decodeString('\u0000', 6, 15).intern(),
                decodeString('\u0000', 6, 21).intern(),
                decodeString('\ua9a5', 16, 27).intern(),
                decodeString('\u5c88', 14, 43).intern(),
                decodeString('\u63ce', 7, 57).intern(),
                decodeString('\uc529', 14, 64).intern(),
                decodeString('\u0000', 13, 78).intern(),
                decodeString('\u5bbb', 7, 91).intern()
        };
        sharedStrings = new String[]{
                decodeString('\u89ce', 12, 3).intern(),
                decodeString('\u0000', 6, 21).intern()
        };
        defaultStrings = new String[]{
                decodeString('\u89ce', 12, 3).intern()
        };
        int i = stateCounter + 27;
        scrambleIndex = i % 128;
        if ((i % 2 == 0 ? '\u0001' : '`') == '\u0001') {
            ((StringDecoder) (null)).hashCode();
        }
    }

    /**
     * Decodes a string of the given length from the character table, starting at the given offset.
     */
    private static String decodeString(char method, int length, int offset) {
        int state;
        int index;
        char ac[];
        state = scrambleIndex + 97;
        stateCounter = state % 128;
        if (state % 2 != 0) {
            ac = new char[length];
            index = 1;
        } else {
            ac = new char[length];
            index = 0;
        }
        while (index < length) {
            int step = scrambleIndex + 109;
            stateCounter = step % 128;
            if ((step % 2 != 0 ? (byte) 1 : (byte) 0) != 0) {
                ac[index] = (char) (charTable[offset - index] | index & xorKey | method);
                index += 77;
                continue;
            }
            ac[index] = (char) (charTable[offset + index] ^ index * xorKey ^ method);
            index++;
        }
        return new String(ac);
    }

}
