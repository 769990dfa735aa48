package fenronor.positioning.internal;

public final class CipherHelper {

    public Bucket firstBucket;
    public Bucket secondBucket;
    public Config2 services;

    private static int cBase = -1139154818;
    private static int iter = 1;
    private static int shift = -134424561;
    private static int hBase = 94;
    private static int opCounter;
    private static byte[] INPUT_BYTES = {};

    public CipherHelper(Config2 configuration) {
        services = configuration;
    }

    // Decodes an obfuscated string from the byte table.
    public static String decode(int idx, byte min, short shift, int range, int seed) {
        StringBuilder sb = new StringBuilder();
        int len = idx + hBase;
        boolean fromTable = len == -1;
        if (fromTable) {
            if (INPUT_BYTES != null) {
                int step = opCounter + 15;
                iter = step % 128;
                len = (byte) (step % 2 != 0 ? INPUT_BYTES[cBase + seed] + hBase : INPUT_BYTES[seed % cBase] * hBase);
            } else {
                len = (short) (((short[]) null)[cBase + seed] + hBase);
            }
        }

        if (len > 0) {
            int pos = seed + len - 2 + cBase;
            if (fromTable) {
                int step = opCounter + 35;
                iter = step % 128;
                pos++;
            }
            char d = (char) (range + CipherHelper.shift);
            sb.append(d);
            int step = opCounter + 89;
            iter = step % 128;
            for (int c = 1; c < len; c++) {
                step = opCounter + 115;
                iter = step % 128;
                if (step % 2 == 0) {
                    ((CipherHelper) null).baseHashCode();
                }
                if (INPUT_BYTES == null) {
                    d += (short) (((short[]) null)[pos] + shift) ^ min;
                    pos--;
                } else {
                    int next = opCounter + 1;
                    iter = next % 128;
                    if (next % 2 == 0) {
                        d = (char) (d % ((byte) (INPUT_BYTES[pos] % shift) | min));
                        pos += 52;
                    } else {
                        d = (char) (d + ((byte) (INPUT_BYTES[pos] + shift) ^ min));
                        pos--;
                    }
                }
                sb.append(d);
            }
        }

        return sb.toString();
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
