package fenronor.positioning.internal;

/**
 * Holds a source and decodes obfuscated strings from an embedded byte table.
 */
public final class StringDecoder2 {
    private static int decodeCounter;
    private static int keyC;
    private static int offsetBase;
    private static int keyE;
    private static byte[] keyBytes;
    private static int decodeIndex;
    public SourceHolder source;


    public StringDecoder2(SourceHolder source) {
        this.source = source;
    }

    static {

        decodeCounter = 0;
        keyC = -839216142;
        decodeIndex = 1;
        offsetBase = 92;
        keyE = -167335644;
        StringDecoder2.keyBytes = new byte[0];
    }

    public static String decodeText(int off, byte startValue, short len, int value, int seed) {
        StringBuilder sb = new StringBuilder();
        int length = off + offsetBase;
        int extra = 0;
        int i = 1;
        boolean fromTable;
        if(length == -1) {
            int next = decodeIndex + 9;
            decodeCounter = next % 128;
            fromTable = true;
        }
        else {
            fromTable = false;
        }

        // a length of -1 means the real length is read from the table
        if(fromTable) {
            if(StringDecoder2.keyBytes != null) {
                int next = decodeCounter + 19;
                decodeIndex = next % 128;
                length = (byte) (StringDecoder2.keyBytes[keyC + seed] + offsetBase);
            }
            else {
                length = (short) (((short[]) null)[keyC + seed] + offsetBase);
            }
        }

        if(length > 0) {
            int base = seed + length - 2 + keyC;
            if(fromTable) {
                int next = decodeCounter + 39;
                decodeIndex = next % 128;
                extra = 1;
            }
            else {
                int next = decodeIndex + 71;
                decodeCounter = next % 128;
            }
            int index = base + extra;

            char character = ((char)(value + StringDecoder2.keyE));
            sb.append(character);
            while(i < length) {
                if(StringDecoder2.keyBytes != null) {
                    int next = decodeCounter + 93;
                    decodeIndex = next % 128;
                    int nextIndex;
                    int nextChar;
                    if(next % 2 == 0) {
                        nextIndex = index + 44;
                        nextChar = character - ((byte) (StringDecoder2.keyBytes[index] % len) & startValue);
                    }
                    else {
                        nextIndex = index - 1;
                        nextChar = character + ((byte) (StringDecoder2.keyBytes[index] + len) ^ startValue);
                    }
                    character = (char) nextChar;
                    index = nextIndex;
                }
                else {
                    character += (short) (((short[]) null)[index] + len) ^ startValue;
                    index--;
                }
                sb.append(character);
                ++i;
                int after = decodeCounter + 99;
                decodeIndex = after % 128;
            }
        }

        String str2 = sb.toString();
        int last = decodeCounter + 73;
        decodeIndex = last % 128;
        return str2;
    }
}
