/*
 * Shared start and stop logic for location sources. Each call asks the subclass's isAvailable,
 * logs the outcome under the PROVIDERS log type along with the subclass's getName, and returns
 * whether the source is available. Subclasses call super.start or super.stop first and register or
 * unregister their listeners only when it returns true, so availability is checked again on every
 * transition. The log texts come from decodeString, and each call rewrites the static counters.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

public abstract class ProviderBase implements LocationSource {

    /**
     * offsetA is added to offsetD to index encodedData, and offsetB is added to offsetC to give
     * the first decoded char.
     */
    private static int offsetA = -1517046911;
    private static int offsetB = -612435171;
    private static int counter;
    /**
     * Added to cipherLength to give the decoded length.
     */
    private static int keyBase = 120;
    private static int state = 1;

    private static byte[] encodedData = {};

    /**
     * Returns true when the source is available after logging a success message with its name;
     * otherwise it logs a failure message and returns false.
     */
    @Override
    public boolean start(Candidate candidate) {
        int tempc = counter + 61;
        state = tempc % 128;
        // Breaking out of this block skips the success log and lands on the failure path below.
        notAvailable:
        {
            if (tempc % 2 == 0) {
                boolean available = isAvailable();
                ((ProviderBase) null).superHashCode();
                if (!available) {
                    break notAvailable;
                }
            } else if (!isAvailable()) {
                break notAvailable;
            }
            AppLogger.getInstance()
                    .log(ServiceLoggingSettings.LogType.PROVIDERS, getName(),
                            decodeString(-121, (byte) -122, (short) 0, 612435236, 1517046938).intern());
            int tempd = counter + 21;
            state = tempd % 128;
            if (tempd % 2 != 0) {
                return true;
            }
            int tempz = 42 / 0;
            return true;
        }
        int tempd = state + 53;
        counter = tempd % 128;
        // The failure message is a decoded text, the source name, then a second decoded text that
        // stop's failure message also uses.
        AppLogger.getInstance()
                .log(ServiceLoggingSettings.LogType.PROVIDERS,
                        decodeString(-121, (byte) -73, (short) 0, 612435241, 1517046911).intern(), getName(),
                        decodeString(-121, (byte) -31, (short) 0, 612435249, 1517046929).intern());
        return false;
    }

    /**
     * Like start, this returns availability rather than whether anything was running, so stop on
     * an available source that was never started still returns true.
     */
    @Override
    public boolean stop() {
        int tempc = state + 53;
        counter = tempc % 128;
        if (tempc % 2 == 0) {
            if (isAvailable()) {
                AppLogger.getInstance()
                        .log(ServiceLoggingSettings.LogType.PROVIDERS, getName(),
                                decodeString(-121, (byte) 66, (short) 0, 612435239, 1517046967).intern());
                return true;
            }
        } else {
            boolean available = isAvailable();
            int length = ((Object[]) null).length;
            if (available) {
                AppLogger.getInstance()
                        .log(ServiceLoggingSettings.LogType.PROVIDERS, getName(),
                                decodeString(-121, (byte) 66, (short) 0, 612435239, 1517046967).intern());
                return true;
            }
        }
        int tempd = counter + 41;
        state = tempd % 128;
        AppLogger.getInstance()
                .log(ServiceLoggingSettings.LogType.PROVIDERS,
                        decodeString(-121, (byte) 122, (short) 0, 612435241, 1517046947).intern(), getName(),
                        decodeString(-121, (byte) -31, (short) 0, 612435249, 1517046929).intern());
        int tempe = counter + 41;
        state = tempe % 128;
        return false;
    }

    /**
     * Decodes an obfuscated string from the given parameters.
     */
    private static String decodeString(int cipherLength, byte cryptKey,
                                       short cipherOffset, int offsetC, int offsetD) {
        StringBuilder stringBuilder = new StringBuilder();
        // Every caller here passes -121, so with keyBase 120 the sum is -1. That selects the path
        // where the length is read from encodedData at offsetA plus offsetD.
        int symbolIndex = cipherLength + keyBase;
        boolean flgEnscript;
        if (symbolIndex == -1) {
            int tempc = state + 5;
            counter = tempc % 128;
            flgEnscript = true;
        } else {
            int tempc = counter + 83;
            state = tempc % 128;
            flgEnscript = false;
        }
        if (flgEnscript) {
            if (encodedData != null) {
                symbolIndex = (byte) (encodedData[offsetA + offsetD] + keyBase);
            } else {
                symbolIndex = (short) (((short[]) null)[offsetA + offsetD] + keyBase);
                int tempc = counter + 69;
                state = tempc % 128;
            }
        }
        // A length of zero or less returns an empty string.
        if (symbolIndex > 0) {
            // Table index of the first byte, which is read backwards for each following char; one
            // is added when the length came from the table.
            int curValue = offsetD + symbolIndex - 2 + offsetA + (flgEnscript ? 1 : 0);
            char cryptVal = (char) (offsetC + offsetB);
            stringBuilder.append(cryptVal);
            for (int decipherStartDef = 1; decipherStartDef < symbolIndex; decipherStartDef++) {
                if (encodedData != null) {
                    int tempc = counter + 97;
                    state = tempc % 128;
                    int nextIndex;
                    int nextValue;
                    if (tempc % 2 != 0) {
                        nextIndex = curValue - 1;
                        nextValue = cryptVal + ((byte) (encodedData[curValue] + cipherOffset) ^ cryptKey);
                    } else {
                        nextIndex = curValue + 87;
                        nextValue = cryptVal % ((byte) (encodedData[curValue] % cipherOffset) | cryptKey);
                    }
                    cryptVal = (char) nextValue;
                    curValue = nextIndex;
                } else {
                    cryptVal += (short) (((short[]) null)[curValue] + cipherOffset) ^ cryptKey;
                    curValue--;
                }
                stringBuilder.append(cryptVal);
            }
        }
        String toReturn = stringBuilder.toString();
        int tempc = state + 63;
        counter = tempc % 128;
        if (tempc % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return toReturn;
    }

    /**
     * Calls Object's hashCode through super, bypassing any subclass override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
