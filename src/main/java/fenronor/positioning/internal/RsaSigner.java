/*
 * Signs a string with a private key built from embedded key text and returns the signature as
 * URL-safe, unpadded Base64, or null if anything fails. Each literal the code needs, such as the
 * charset, the algorithm names and the log texts, is rebuilt at runtime by decodeString. It works
 * from numeric arguments and the DATA table filled at class load. sign gets its key from create,
 * which joins the key text's lines and decodes them into a PKCS#8 key spec. Failures are logged
 * through AppLogger, not thrown.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaSigner {
    private static final byte[] DATA = new byte[925];
    private static int flowIndex = 0;
    /**
     * Offsets added to decodeString's arguments to get the table position, the length and the
     * first char.
     */
    private static int indexOffset = 1497697174;
    private static int lengthOffset = 958886789;
    private static int charOffset = 2093749666;
    private static int flowSeed = 1;

    static {
        try {
            // ISO-8859-1 maps each char to one byte with its code unchanged. A failure here is
            // rethrown unchecked and stops class initialization.
            System.arraycopy("".getBytes("ISO-8859-1"), 0, DATA, 0, DATA.length);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String sign(String str) {
        String encodeToString;
        int step = flowSeed + 63;
        flowIndex = step % 128;
        int stepParity = step % 2;
        try {
            byte[] bytes = str.getBytes(decodeString(-958886784, (byte) 79, (short) 0, -2093749581, -1497697174).intern());
            Signature signature = Signature.getInstance(decodeString(-958886776, (byte) -21, (short) 0, -2093749583, -1497697131).intern());
            signature.initSign(create());
            signature.update(bytes);
            // 11 = NO_PADDING | NO_WRAP | URL_SAFE
            encodeToString = Base64.encodeToString(signature.sign(), 11);
        } catch (Exception e) {
            // A null str, or any other exception in the block, ends in one logged error and a null
            // result.
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(-958886773, (byte) 7, (short) 0, -2093749597, -1497697170).intern(), decodeString(-958886764, (byte) -88, (short) 0, -2093749596, -1497697155).intern());
            return null;
        }
        int exitStep = flowSeed + 51;
        flowIndex = exitStep % 128;
        int exitParity = exitStep % 2;
        return encodeToString;
    }

    // Reads the embedded key text line by line and builds the private key from it.
    private static PrivateKey create() {
        StringBuilder sb;
        BufferedReader reader;
        Exception exc;
        try {
            sb = new StringBuilder();
            reader = new BufferedReader(new StringReader(decodeString(-958885941, (byte) -38, (short) 0, -2093749589, -1497697119).intern()));
        } catch (Exception e) {
            exc = e;
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(-958886773, (byte) 7, (short) 0, -2093749597, -1497697170).intern(), decodeString(-958886767, (byte) 125, (short) 0, -2093749596, -1497696270).intern());
            return null;
        }
        int step = flowSeed + 83;
        flowIndex = step % 128;
        int stepParity = step % 2;
        while (true) {
            String line;
            try {
                line = reader.readLine();
            } catch (Exception e) {
                exc = e;
                break;
            }
            // Lines were appended with no separators, so line breaks in the key text never reach
            // the decoder.
            if (line == null) {
                PrivateKey privateKey;
                try {
                    // Flag 1 leaves URL_SAFE unset, so the standard Base64 alphabet is expected.
                    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(sb.toString(), 1));
                    KeyFactory keyFactory = KeyFactory.getInstance(decodeString(-958886786, (byte) 89, (short) 0, -2093749584, -1497696272).intern());
                    privateKey = keyFactory.generatePrivate(keySpec);
                } catch (Exception e) {
                    exc = e;
                    break;
                }
                int exitStep = flowSeed + 23;
                flowIndex = exitStep % 128;
                if (exitStep % 2 != 0) {
                    ((RsaSigner) null).superHashCode();
                }
                return privateKey;
            }
            int lineStep = flowIndex + 23;
            flowSeed = lineStep % 128;
            int lineParity = lineStep % 2;
            try {
                sb.append(line);
            } catch (Exception e) {
                exc = e;
                break;
            }
        }
        // Reached by break when reading, decoding or key generation throws.
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(-958886773, (byte) 7, (short) 0, -2093749597, -1497697170).intern(), decodeString(-958886767, (byte) 125, (short) 0, -2093749596, -1497696270).intern());
        return null;
    }

    // Rebuilds a string from the embedded data table.
    private static String decodeString(int lengthKey, byte xorKey, short addKey, int charKey, int indexKey) {
        StringBuilder sb = new StringBuilder();
        // The first call in sign passes -958886784, which gives 5 chars once lengthOffset is
        // added.
        int length = lengthKey + lengthOffset;
        int fromTable;
        // A derived length of -1 means the length is stored in DATA at indexKey + indexOffset, and
        // the char data then starts one byte later.
        if (length == -1) {
            int step = flowSeed + 5;
            flowIndex = step % 128;
            int stepParity = step % 2;
            int nextStep = flowSeed + 23;
            flowIndex = nextStep % 128;
            int nextParity = nextStep % 2;
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        if (fromTable != 0) {
            if (!(DATA != null)) {
                length = (short) (((short[]) null)[indexOffset + indexKey] + lengthOffset);
            } else {
                int step = flowSeed + 37;
                flowIndex = step % 128;
                int stepParity = step % 2;
                length = (byte) (DATA[indexOffset + indexKey] + lengthOffset);
            }
        }
        // A zero or negative length yields an empty string.
        if (length > 0) {
            // Reading starts at the last delta and moves down. For that 5-char call the index
            // starts at 3 and visits 3, 2, 1 and 0.
            int index = indexKey + length - 2 + indexOffset + (fromTable != 0 ? 1 : 0);
            // Only the first char comes from charKey; each later char builds on the one before it.
            char c = (char) (charKey + charOffset);
            sb.append(c);
            for (int position = 1; position < length; position++) {
                int step = flowSeed + 37;
                flowIndex = step % 128;
                int stepParity = step % 2;
                if (!(DATA != null)) {
                    c += (short) (((short[]) null)[index] + addKey) ^ xorKey;
                    index--;
                } else {
                    int branchStep = flowSeed + 43;
                    flowIndex = branchStep % 128;
                    int nextIndex;
                    int next;
                    if (branchStep % 2 != 0) {
                        nextIndex = index + 31;
                        next = c >> ((byte) (DATA[index] * addKey) | xorKey);
                    } else {
                        nextIndex = index - 1;
                        // The next char is the previous one plus the table byte, offset by addKey,
                        // truncated to a byte and XORed with xorKey.
                        next = c + ((byte) (DATA[index] + addKey) ^ xorKey);
                    }
                    c = (char) next;
                    index = nextIndex;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The unchecked generic cast rethrows t as is, checked or not. The RuntimeException return
     * type allows the form throw sneakyThrow(th).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
