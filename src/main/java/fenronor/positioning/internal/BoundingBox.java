package fenronor.positioning.internal;

import fenronor.pd.service.api.common.Point;

/**
 * The southwest and northeast corners of a rectangular map area.
 *
 * @see Point
 */
public final class BoundingBox {
    private static int decodeOffset = 89;
    private static int callIndex;
    private static int callStep = 1;

    /**
     * The southwest corner of the area.
     */
    public Point southWest = null;

    /**
     * The northeast corner of the area.
     */
    public Point northEast = null;

    private BoundingBox(byte unused) {}

    public BoundingBox() {
        this((byte) 0);
    }

    @Override
    public final String toString() {
        String text = new StringBuilder().append(southWest.getLat()).append(decodeString(133, 1, 1, false, "").intern())
                .append(southWest.getLon()).append(decodeString(148, 1, 1, true, "").intern())
                .append(northEast.getLat()).append(decodeString(133, 1, 1, false, "").intern())
                .append(northEast.getLon()).toString();
        int step = callStep + 59;
        callIndex = step % 128;
        if (step % 2 == 0) {
            return text;
        }
        int crash = 32 / 0;
        return text;
    }

    /**
     * Returns true if the point lies within the area, borders included.
     */
    public final boolean contains(Point p) {
        int step = callIndex + 75;
        callStep = step % 128;
        if (!(p.getLat() < southWest.getLat()) && !(p.getLat() > northEast.getLat())
                && !(p.getLon() < southWest.getLon()) && !(p.getLon() > northEast.getLon())) {
            step = callStep + 21;
            callIndex = step % 128;
            return true;
        }
        return false;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its chars
    private static String decodeString(int offset, int rotation, int len, boolean needRev, String base64Str) {
        char[] chars = null;
        if (base64Str != null) {
            chars = base64Str.toCharArray();
            int step = callStep + 1;
            callIndex = step % 128;
        }
        char[] array = new char[len];
        for (int position = 0; position < len; position++) {
            array[position] = (char) (chars[position] + offset);
            array[position] -= decodeOffset;
        }
        if (rotation > 0) {
            char[] beforeArr = new char[len];
            System.arraycopy(array, 0, beforeArr, 0, len);
            int rest = len - rotation;
            System.arraycopy(beforeArr, 0, array, rest, rotation);
            System.arraycopy(beforeArr, rotation, array, 0, rest);
        }
        char[] result;
        if (needRev) {
            int step = callIndex + 71;
            callStep = step % 128;
            result = new char[len];
            for (int position = 0; position < len; position++) {
                result[position] = array[len - position - 1];
            }
            step = callStep + 89;
            callIndex = step % 128;
        } else {
            result = array;
        }
        return new String(result);
    }
}
