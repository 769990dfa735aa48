package fenronor.positioning.internal;

public final class HexFlags {
    private static final int BASE = 195;

    /**
     * @param hex text starting with a hexadecimal field
     * @return true if bit 0x4 of the leading hexadecimal field is set
     */

    public static boolean isFlagSet(String hex) {
        if (hex == null) {
            return false;
        }
        hex = hex.split(decode(253, 1, 1, false, "").intern())[0];
        return (Integer.valueOf(hex, 16) & 4L) != 0L;
    }

    private static String decode(int offset, int rotation, int length, boolean reverse, String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] shifted = new char[length];
        for (int k = 0; k < length; k++) {
            shifted[k] = (char) (chars[k] + offset);
            shifted[k] -= BASE;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int k = 0; k < length; k++) {
                result[k] = shifted[length - k - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }

}
