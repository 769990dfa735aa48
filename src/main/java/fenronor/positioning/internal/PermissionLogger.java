/*
 * Builds one log line that reports, for eight permission names, whether the calling process or its
 * caller holds each one, and sends it to AppLogger under the GENERAL type. Every name, the granted
 * and denied words, the separator, the delimiter and the log label are decoded from the static
 * encoded table, each from its own offset and length.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;

public final class PermissionLogger {
    private static int branchCounter = 1;
    private static int branchState;
    private static long decodeKey = 4981938104300105279L;
    private static char[] encoded = {};

    /**
     * Logs whether each of a fixed set of permissions is granted.
     */
    public static void logPermissions(Context context) {
        // Table entries sit back to back: the separator is 4 chars at 39, granted is 7 at 43,
        // denied is 6 at 50, the delimiter is 1 at 56 and the next name is 27 at 57, so any offset
        // or length change must keep this layout.
        String separator = decode('\0', 4, 39).intern();
        String granted = decode('\u16da', 7, 43).intern();
        String denied = decode('\0', 6, 50).intern();
        String delimiter = decode('\ua317', 1, 56).intern();
        // Each entry is a name, the separator, then granted or denied, and entries are joined by
        // the delimiter; checkCallingOrSelfPermission returns 0,
        // PackageManager.PERMISSION_GRANTED, when the permission is held.
        StringBuilder builder = new StringBuilder().append(decode('\u3d0f', 39, 0).intern()).append(separator)
                .append(context.checkCallingOrSelfPermission(decode('\u3d0f', 39, 0).intern()) == 0 ? granted : denied)
                .append(delimiter).append(decode('\0', 27, 57).intern()).append(separator)
                .append(context.checkCallingOrSelfPermission(decode('\0', 27, 57).intern()) == 0 ? granted : denied)
                .append(delimiter).append(decode('\0', 28, 84).intern()).append(separator)
                .append(context.checkCallingOrSelfPermission(decode('\ufaf5', 28, 112).intern()) == 0 ? granted : denied)
                .append(delimiter).append(decode('\u816d', 39, 140).intern()).append(separator)
                .append(context.checkCallingOrSelfPermission(decode('\u816d', 39, 140).intern()) == 0 ? granted : denied)
                .append(delimiter).append(decode('\u1702', 36, 179).intern()).append(separator);
        // The fifth to eighth checks are written as separate branches but follow the same pattern
        // of name, separator and state.
        String fifthState;
        if (context.checkCallingOrSelfPermission(decode('\u1702', 36, 179).intern()) == 0) {
            int next = branchState + 69;
            branchCounter = next % 128;
            int parity = next % 2;
            fifthState = granted;
        } else {
            fifthState = denied;
        }
        StringBuilder builder1 = builder.append(fifthState).append(delimiter).append(decode('\0', 41, 215).intern())
                .append(separator);
        String sixthState;
        if (context.checkCallingOrSelfPermission(decode('\0', 41, 215).intern()) != 0) {
            sixthState = denied;
        } else {
            int next = branchState + 31;
            branchCounter = next % 128;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            sixthState = granted;
        }
        StringBuilder builder2 = builder1.append(sixthState).append(delimiter).append(decode('\u77f4', 41, 256).intern())
                .append(separator);
        String seventhState;
        if (context.checkCallingOrSelfPermission(decode('\u77f4', 41, 256).intern()) == 0) {
            int next = branchCounter + 53;
            branchState = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            seventhState = granted;
        } else {
            seventhState = denied;
        }
        // The eighth check tests != 0 with the outcomes swapped, which gives the same result as
        // the == 0 form used above.
        StringBuilder builder3 = builder2.append(seventhState).append(delimiter).append(decode('\uee64', 32, 297).intern())
                .append(separator)
                .append(context.checkCallingOrSelfPermission(decode('\uee64', 32, 297).intern()) != 0 ? denied : granted);
        // The label is the last entry, 29 chars from offset 329, right after the eighth name,
        // which ends at 297 + 32.
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\ue3d3', 29, 329).intern(),
                builder3.toString());
    }

    // Decodes an obfuscated string constant from the encoded table.
    private static String decode(char mask, int length, int offset) {
        // offset + length must stay within encoded; the granted word, for example, reads
        // encoded[43] through encoded[49].
        char[] chars = new char[length];
        int next = branchCounter + 83;
        branchState = next % 128;
        int parity = next % 2;
        int index = 0;
        while (index < length) {
            int step = branchCounter + 125;
            branchState = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) (encoded[offset + index] % (index & decodeKey) - mask);
                index += 24;
                continue;
            }
            // Each char is the table char XORed with index * decodeKey and the mask, cut to 16
            // bits. At index 0 the key term is 0, so the first char depends only on the table char
            // and the mask.
            chars[index] = (char) (int) (encoded[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }
        return new String(chars);
    }
}
