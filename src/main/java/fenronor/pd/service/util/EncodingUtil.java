/*
 * Turns a string into Base64 text after XOR-ing each byte of its default-charset encoding with 6,
 * then runs a chain of regex replacements whose patterns and replacements are each built at run
 * time by decodeSegment from the static encodedChars table. Both methods read and write the same
 * static fields, so calls share state across all callers.
 */
package fenronor.pd.service.util;

import fenronor.positioning.internal.Base64Encoder;

public class EncodingUtil {
    private static long xorKey = -1817978541598225261L;
    private static char[] encodedChars = {};
    /**
     * Written by encodeString; decodeSegment reads it to pick how each char is built.
     */
    private static int rotationState = 1;
    private static int lastRotation = 0;

    public static String encodeString(String in) {
        String out;
        try {
            byte[] xor = in.getBytes();
            byte[] enc = new byte[xor.length];
            int leng = xor.length;

            // With rotationState at 1, lastRotation becomes 100 and the loop sets rotationState to
            // 93; an odd value always leads to an odd result here.
            lastRotation = (rotationState + 99) % 128;
            // XOR every byte with 6 before encoding
            for (int i = 0; i < leng; i++) {
                rotationState = (lastRotation + 121) % 128;
                // For example, 'A' (0x41) becomes 0x47.
                enc[i] = (byte) (xor[i] ^ 6);
            }

            String base64string = Base64Encoder.encode(enc);
            out = new String(base64string).trim();
        } catch (Exception e) {
            out = null;
        }
        // replaceAll treats each first argument as a regex; later replacements act on the output
        // of earlier ones, so their order matters.
        out = out.replaceAll(decodeSegment('\u62d6', 1, 0).intern(), decodeSegment('\u7ae9', 3, 1).intern());
        out = out.replaceAll(decodeSegment('\0', 1, 4).intern(), decodeSegment('\ued3b', 3, 5).intern());
        out = out.replaceAll(decodeSegment('\0', 1, 8).intern(), decodeSegment('\0', 3, 9).intern());
        out = out.replaceAll(decodeSegment('\u1aec', 2, 12).intern(), decodeSegment('\0', 3, 14).intern());
        out = out.replaceAll(decodeSegment('\u6ec4', 1, 17).intern(), decodeSegment('\u5007', 3, 18).intern());
        out = out.replaceAll(decodeSegment('\0', 1, 21).intern(), decodeSegment('\0', 3, 22).intern());
        out = out.replaceAll(decodeSegment('\u1480', 1, 25).intern(), decodeSegment('\ua959', 3, 26).intern());
        out = out.replaceAll(decodeSegment('\u1673', 1, 29).intern(), decodeSegment('\0', 3, 30).intern());
        out = out.replaceAll(decodeSegment('\0', 1, 33).intern(), decodeSegment('\u90b7', 1, 34).intern());
        return out;
    }

    /**
     * Builds segSize chars starting at encodedChars[index], mixing each with i times xorKey and
     * the given xor char, then keeps the low 16 bits.
     */
    private static String decodeSegment(char xor, int segSize, int index) {
        lastRotation = (rotationState + 109) % 128;
        char[] out = new char[segSize];
        int i = 0;
        while (i < segSize) {
            int rotation = rotationState + 101;
            lastRotation = rotation % 128;
            // rotationState stays odd, so rotation is even and each char takes this path,
            // advancing i by one.
            if (rotation % 2 == 0) {
                out[i] = (char) (encodedChars[index + i] ^ (i * xorKey) ^ xor);
                i++;
            } else {
                out[i] = (char) (encodedChars[index << i] % (i ^ xorKey) / xor);
                i += 125;
            }
        }
        return new String(out);
    }
}
