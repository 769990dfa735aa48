package fenronor.positioning.internal;

public final class GeoPoint implements Candidate2
{
    private static char gridSize = '\u0004';
    private static char[] alphabet = {};
    public int latitudeE6;
    public int longitudeE6;
    public long timestamp;

    public GeoPoint(int latitudeE6, int longitudeE6, long timestamp) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.timestamp = timestamp;
    }

    // Returns true when the other point differs from this one.
    @Override
    public final boolean matches(Candidate2 object) {
        boolean b = true;
        if (!(object instanceof GeoPoint)) {
            throw new IllegalStateException(decode(26, (byte) 9, "").intern());
        }
        GeoPoint gp = (GeoPoint)object;
        if (this.latitudeE6 == gp.latitudeE6 && this.longitudeE6 == gp.longitudeE6 && this.timestamp == gp.timestamp) {
            b = false;
        }
        return b;
    }

    // Decodes an obfuscated string constant, two characters at a time through the character grid.
    private static String decode(int length, byte offset, String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    result[i] = (char) (first - offset);
                    result[i + 1] = (char) (second - offset);
                    continue;
                }
                int row1 = CharGrid.row(first, gridSize);
                int column1 = CharGrid.column(first, gridSize);
                int row2 = CharGrid.row(second, gridSize);
                int column2 = CharGrid.column(second, gridSize);
                if (column1 == column2) {
                    int shifted1 = CharGrid.shift(row1, gridSize);
                    int shifted2 = CharGrid.shift(row2, gridSize);
                    int index1 = CharGrid.index(shifted1, column1, gridSize);
                    int index2 = CharGrid.index(shifted2, column2, gridSize);
                    result[i] = alphabet[index1];
                    result[i + 1] = alphabet[index2];
                } else if (row1 == row2) {
                    int shifted1 = CharGrid.shift(column1, gridSize);
                    int shifted2 = CharGrid.shift(column2, gridSize);
                    int index1 = CharGrid.index(row1, shifted1, gridSize);
                    int index2 = CharGrid.index(row2, shifted2, gridSize);
                    result[i] = alphabet[index1];
                    result[i + 1] = alphabet[index2];
                } else {
                    int index1 = CharGrid.index(row1, column2, gridSize);
                    int index2 = CharGrid.index(row2, column1, gridSize);
                    result[i] = alphabet[index1];
                    result[i + 1] = alphabet[index2];
                }
            }
        }
        return new String(result);
    }
}
