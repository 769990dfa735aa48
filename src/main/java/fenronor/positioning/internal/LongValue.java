package fenronor.positioning.internal;

public final class LongValue implements Candidate2 {
    private static long key = -7626486610807702128L;
    private static char[] data = {};

    public long value;

    public LongValue(long value) {
        this.value = value;
    }

    // Returns true when the other value differs from this one.
    @Override
    public final boolean matches(Candidate2 object) {
        boolean b = false;
        if (!(object instanceof LongValue)) {
            throw new IllegalStateException(decode('\u93cf', 26, 0).intern());
        }
        b = true;
        if (((LongValue)object).value != this.value) {
            b = false;
        }
        return !b;
    }

    // Decodes an obfuscated string constant from the data table.
    private static String decode(char seed, int length, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (int) (data[offset + i] ^ i * key ^ seed);
        }
        return new String(result);
    }
}
