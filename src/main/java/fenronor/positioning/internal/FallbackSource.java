/*
 * A fixed subclass of BaseConstants whose constructor passes 100 and a string built by
 * decodeString up to the superclass. decodeString takes one of three inputs, chosen by two static
 * flags. It reads that input back to front and maps each element through keyTable, minus key.
 * rethrowUnchecked lets the checked exceptions of that work escape without a throws clause.
 */
package fenronor.positioning.internal;

public final class FallbackSource extends BaseConstants {

    protected FallbackSource() {
        super(100,
                decodeString(null, null, 127, "").intern());
    }

    private static boolean stringFlag = true;
    private static char[] keyTable = new char[]{};
    private static int key = 291;
    private static boolean secondaryFlag = true;

    // Decodes an obfuscated string constant by reverse table lookup.
    private static String decodeString(int[] encodedInts, String encodedChars, int offset, String encodedBytes) {
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, which is why the
            // body sits in a try. ISO-8859-1 yields exactly one byte per character.
            final byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("ISO-8859-1") : null;
            final char[] chars = encodedChars != null ? encodedChars.toCharArray() : null;
            final char[] table = keyTable;
            final int mainKey = key;
            // While stringFlag is set, only the byte input is used and the char and int inputs are
            // ignored. Bytes add offset to form the table index, while the other two inputs
            // subtract it.
            if (stringFlag) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    // Java bytes are signed, so the index is the byte value (-128 to 127) plus
                    // offset. result[0] comes from the last byte, so the output is in reverse
                    // order.
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - mainKey);
                }
                return new String(result);
            }
            if (secondaryFlag) {
                int length = chars.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[chars[length - 1 - index] - offset] - mainKey);
                }
                return new String(result);
            }
            int length = encodedInts.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[encodedInts[length - 1 - index] - offset] - mainKey);
            }
            return new String(result);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so no throws clause is needed, yet the
     * original Throwable, checked or not, is rethrown unchanged. The RuntimeException return type
     * lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
    
}
