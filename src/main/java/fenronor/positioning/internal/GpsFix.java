/*
 * Holds a GPS fix's timestamp and accuracy as a comparable candidate; matches compares it against
 * another GpsFix, and toString joins both fields between constant text fragments.
 */
package fenronor.positioning.internal;

public final class GpsFix implements Candidate2
{
    private static long key = 7928590879780388287L;
    public float accuracy;
    public long timestamp;

    public GpsFix(long timestamp, float accuracy) {
        this.timestamp = timestamp;
        this.accuracy = accuracy;
    }

    // Returns true when the other fix differs from this one.
    @Override
    public final boolean matches(Candidate2 object) {
        boolean b = false;
        // Comparing with any other Candidate2 type is treated as a usage error rather than as a
        // mismatch.
        if (!(object instanceof GpsFix)) {
            throw new IllegalStateException(decode("").intern());
        }
        GpsFix gf = (GpsFix)object;
        // Timestamps must be exactly equal while accuracies count as equal within 0.0001, so
        // accuracies 5.0 and 5.00005 at the same timestamp are the same fix.
        if (this.timestamp == gf.timestamp && Math.abs(gf.accuracy - this.accuracy) < 0.0001) {
            b = true;
        }
        return !b;
    }

    @Override
    public final String toString() {
        return decode("").intern() + this.timestamp + decode("").intern() + this.accuracy + decode("").intern();
    }

    // Decodes an obfuscated string constant whose first character is the seed.
    private static String decode(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char seed = chars[0];
        // The first character only seeds the XOR and is not copied, so the result is one character
        // shorter than the input.
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (int) (chars[i] ^ i * seed ^ key);
        }
        return new String(result);
    }
}
