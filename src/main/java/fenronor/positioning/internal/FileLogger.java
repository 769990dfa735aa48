/*
 * Mirrors each log message to Android's verbose log and appends it as a formatted line to a file
 * in the external storage directory. writeLog resolves that file on first use and keeps it in the
 * static logFile field, so later calls append to the same file. The file name, line format and
 * error text all come from decode, which mixes in decodeKey and so needs the static initializer to
 * run first.
 */
package fenronor.positioning.internal;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;

public final class FileLogger {
    private static long decodeKey;
    private static int branchState;
    private static File logFile;
    private static int branchCounter;

    static {
        branchCounter = 1;
        // Keep this assignment ahead of any decode call, because decode mixes decodeKey into every
        // char it produces.
        decodeKey = -327989712307296074L;
        new SimpleDateFormat(decode("").intern());
        int next = branchState + 107;
        branchCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Logs the message verbosely and appends it to a log file on external storage.
     */
    public static void writeLog(String tag, String message) {
        int next = branchCounter + 61;
        branchState = next % 128;
        int parity = next % 2;
        // Log.v returns the number of bytes it wrote, and the file is only touched when that count
        // is positive.
        if (Log.v(tag, message) > 0) {
            int step = branchCounter + 29;
            branchState = step % 128;
            int stepParity = step % 2;
            try {
                File current = logFile;
                if (stepParity != 0) {
                    int trap = 47 / 0;
                }
                if (current == null) {
                    logFile = new File(Environment.getExternalStorageDirectory(), decode("").intern());
                }
                if (!logFile.exists()) {
                    logFile.createNewFile();
                    int created = branchState + 85;
                    branchCounter = created % 128;
                    int createdParity = created % 2;
                }
                String line = String.format(decode("").intern(), Long.valueOf(System.currentTimeMillis()), tag, message);
                // The true flag opens FileWriter in append mode, so earlier lines are kept, and
                // close flushes the BufferedWriter.
                Writer writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.write(line);
                writer.close();
            } catch (IOException e) {
                // An IOException from creating, opening or writing the file goes to the system
                // error log and is dropped, so callers never see the failure.
                Log.e(decode("").intern(), decode("").intern());
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String string) {
        char[] chars = null;
        if (string != null) {
            int next = branchCounter + 93;
            branchState = next % 128;
            int parity = next % 2;
            chars = string.toCharArray();
        }
        char[] decoded = BitPermutation.permuteChars(decodeKey, chars);
        int next = branchCounter + 69;
        branchState = next % 128;
        int parity = next % 2;
        // Output starts at index 4: the first four permuted chars only seed the mixing and are cut
        // off by the return, so the permuted array needs at least four chars.
        int index = 4;
        while (index < decoded.length) {
            int step = branchCounter + 51;
            branchState = step % 128;
            if (step % 2 != 0) {
                decoded[index] = (char) (int) ((decoded[index] | decoded[index << 4]) + (index * 2 | decodeKey));
                index += 61;
                continue;
            }
            // Each char is XORed with a seed char, cycling by index % 4, and with (index - 4) *
            // decodeKey, then cut to 16 bits; index 4 uses decoded[0] and a key term of 0, index 9
            // uses decoded[1] and 5 * decodeKey.
            decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * decodeKey);
            index++;
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
