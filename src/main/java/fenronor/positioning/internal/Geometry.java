/*
 * Computes the per-sample vector length of three-axis signal data, and clears a reusable feature
 * extractor between uses. magnitudes reads three equal-length axis arrays and returns one
 * Euclidean norm per sample. reset empties the shared accumulator and drops every result array on
 * it. decodeString builds exception messages by XOR-ing encoded characters against a per-character
 * state mixed by CharMixer.
 */
package fenronor.positioning.internal;

final class Geometry {
    private static int counterA = 0;
    private static long xorKey = -2052336353705704464L;
    private static int counterB = 1;
    double[] xs;
    double[] ys;
    int count;
    double[] zs;
    double[] scratchE;
    double[] scratchF;
    SampleStats bufferG;
    SampleStats bufferH;
    SampleStats bufferI;
    SampleStats bufferJ;
    int order;
    double[] cache = null;
    /**
     * Created once with the object and reused; reset clears it in place instead of replacing it.
     */
    SignalFeatureExtractor accumulator = new SignalFeatureExtractor();

    public Geometry() {
    }

    /**
     * All three arrays must be the same length and hold at least two samples; otherwise this
     * throws IllegalArgumentException, and a null array fails on its length read.
     */
    static double[] magnitudes(double[] xs, double[] ys, double[] zs) {
        int i = 0;
        if (xs.length != ys.length) {
            throw new IllegalArgumentException(
                    decodeString("", 0, (char) 0, "",
                            "").intern());
        } else if (xs.length != zs.length) {
            throw new IllegalArgumentException(
                    decodeString("", 0, (char) 0, "",
                            "").intern());
        } else if (xs.length <= 1) {
            throw new IllegalArgumentException(
                    decodeString("", 0, (char) 0, "",
                            "").intern());
        } else {
            int n = xs.length;
            int i2 = counterA + 37;
            counterB = i2 % 128;
            if (i2 % 2 == 0) {
            }
            // One output entry per input sample, indexed the same as the axis arrays.
            double[] result = new double[xs.length];
            while (i < n) {
                int i3 = counterA + 69;
                counterB = i3 % 128;
                if ((i3 % 2 == 0 ? 4 : 11) != 11) {
                    result[i] = Math.sqrt(
                            xs[i] % xs[i] * (ys[i] % ys[i]) % (zs[i] + zs[i]));
                    i += 100;
                } else {
                    // Standard Euclidean norm, e.g. (3, 4, 0) gives sqrt(9 + 16 + 0) = 5.
                    result[i] = Math.sqrt(xs[i] * xs[i] + ys[i] * ys[i] + zs[i] * zs[i]);
                    i++;
                }
            }
            return result;
        }
    }

    /**
     * Resets the accumulator and then nulls each of its result arrays listed below, so a later
     * pass cannot read indices or levels left over from the previous one.
     */
    protected final void reset() {
        int counterA2 = counterB + 123;
        counterA = counterA2 % 128;
        int i = counterA2 % 2;
        this.accumulator.reset();
        SignalFeatureExtractor signalFeatureExtractor = this.accumulator;
        signalFeatureExtractor.upIndices = null;
        signalFeatureExtractor.downIndices = null;
        signalFeatureExtractor.extremaIndices = null;
        signalFeatureExtractor.peakLeftIndices = null;
        signalFeatureExtractor.peakRightIndices = null;
        signalFeatureExtractor.leftStartIndices = null;
        signalFeatureExtractor.leftEndIndices = null;
        signalFeatureExtractor.valleyLeftIndices = null;
        signalFeatureExtractor.valleyRightIndices = null;
        signalFeatureExtractor.lowIndices = null;
        signalFeatureExtractor.highIndices = null;
        signalFeatureExtractor.upLevels = null;
        signalFeatureExtractor.downLevels = null;
        signalFeatureExtractor.upAmplitudes = null;
        signalFeatureExtractor.downAmplitudes = null;
        signalFeatureExtractor.leftSpans = null;
        signalFeatureExtractor.rightSpans = null;
        signalFeatureExtractor.upValues = null;
        signalFeatureExtractor.downValues = null;
        signalFeatureExtractor.upBaselines = null;
        signalFeatureExtractor.downBaselines = null;
        int counterA3 = counterB + 85;
        counterA = counterA3 % 128;
        if ((counterA3 % 2 == 0 ? 'F' : 23) == 23) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Seed, key and encoded must be non-null; the seed needs at least one character and the key at
     * least three, because state[0] and keyState[2] are written unconditionally.
     */
    private static String decodeString(String seed, int keyShift, char seedMask, String key, String encoded) {
        char[] encodedChars = null;
        if (encoded != null) {
            int counterA2 = counterB + 65;
            counterA = counterA2 % 128;
            int i2 = counterA2 % 2;
            encodedChars = encoded.toCharArray();
        }
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] state = ((seed != null ? 25 : 27) == 25 ? seed.toCharArray() : null).clone();
        char[] keyState = keyChars.clone();
        // The first seed character and the third key character are altered before decoding starts,
        // so the same seed and key give different output for different seedMask and keyShift
        // values.
        state[0] = (char) (seedMask ^ state[0]);
        keyState[2] = (char) (keyState[2] + ((char) keyShift));
        char[] decoded = new char[encodedChars.length];
        int i3 = 0;
        while ((i3 < decoded.length ? 94 : 56) == 94) {
            int counterB2 = counterA + 85;
            counterB = counterB2 % 128;
            if ((counterB2 % 2 == 0 ? '5' : '.') != '.') {
                CharMixer.mixPair(state, keyState, i3);
                decoded[i3] = (char) ((encodedChars[i3] & state[i3 * 2 * 4]) & xorKey);
                i3 += 14;
            } else {
                CharMixer.mixPair(state, keyState, i3);
                // The state slot cycles through 3, 0, 1, 2 as i3 goes 0, 1, 2, 3, and the char
                // cast keeps only the low 16 bits of the XOR with xorKey.
                decoded[i3] = (char) ((encodedChars[i3] ^ state[(i3 + 3) % 4]) ^ xorKey);
                i3++;
            }
        }
        // The decoded text has the same length as the encoded input.
        String text = new String(decoded);
        int counterA3 = counterB + 105;
        counterA = counterA3 % 128;
        if ((counterA3 % 2 != 0 ? 78 : '/') != 78) {
            return text;
        }
        int length = 30 / 0;
        return text;
    }
}
