package fenronor.positioning.internal;

import java.io.UnsupportedEncodingException;

public final class ProbeData {
    public int type;
    public double[] samples;
    public double[] weights;
    int count;

    public ProbeData(int type, double[] samples, double[] weights, int count) {
        this.type = type;
        this.samples = samples;
        this.weights = weights;
        this.count = count;
    }

    public ProbeData() {
        this.type = -1;
        this.samples = null;
        this.weights = null;
        this.count = 0;
    }

    public final String encodeSamples() throws UnsupportedEncodingException {
        String enc = "";
        if (samples != null) {
            counter = (counterBase + 27) % 128;
            for (double sample : samples) {
                enc += ((int) (sample * 100)) + decodeString(null, null, 127, "").intern();
            }
        } else {
            counter = (counterBase + 117) % 128;
        }

        return enc;
    }

    public final String encodeWeights() throws UnsupportedEncodingException {
        String enc = "";
        if (weights != null) {
            for (double weight : weights) {
                enc += ((int) (weight * 100)) + decodeString(null, null, 127, "").intern();
                counter = (counterBase + 9) % 128;
            }
        } else {
            counter = (counterBase + 35) % 128;
        }
        return enc;
    }


    private static String decodeString(final int[] encrypted, final String s, final int dl, final String encodefmt)
            throws UnsupportedEncodingException {
        byte[] bytes = encodefmt != null ? encodefmt.getBytes("ISO-8859-1") : null;

        char[] chars = null;
        if (s != null) {
            int step = counterBase + 115;
            counter = step % 128;
            if (step % 2 != 0) {
                chars = s.toCharArray();
                int trap = 79 / 0;
            } else {
                chars = s.toCharArray();
            }
        }
        char[] alphabet = ALPHABET;

        int key = KEYS;

        if (USE_BYTES) {
            char[] decrypted = new char[bytes.length];
            for (int i = 0; i < decrypted.length; i++) {
                decrypted[i] = (char) (alphabet[bytes[decrypted.length - 1 - i] + dl] - key);
            }

            return new String(decrypted);
        } else {
            if (USE_CHARS) {
                char[] decrypted = new char[chars.length];
                for (int i = 0; i < decrypted.length; i++) {
                    counter = (counterBase + 69) % 128;
                    decrypted[i] = (char) (alphabet[chars[decrypted.length - 1 - i] - dl] - key);
                }

                return new String(decrypted);
            } else {
                char[] decrypted = new char[encrypted.length];
                for (int i = 0; i < decrypted.length; i++) {
                    counterBase = (counter + 3) % 128;
                    decrypted[i] = (char) (alphabet[encrypted[decrypted.length - 1 - i] - dl] - key);
                }

                return new String(decrypted);
            }
        }
    }

    private static final boolean USE_BYTES = true;
    private static final boolean USE_CHARS = true;

    private static int counterBase = 1;
    private static int counter;

    private static final char[] ALPHABET = new char[]{
            '\u0144',
            '\u013f'
    };

    private static final int KEYS = 287;
}
