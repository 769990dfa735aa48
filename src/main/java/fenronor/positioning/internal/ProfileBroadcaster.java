/*
 * Sends a user profile as a broadcast inside the app's own package, and supplies a pair-wise
 * character substitution routine that produces the intent's action and extra key. broadcast does
 * nothing unless the enabled flag given at construction is set. Otherwise it builds an Intent,
 * takes its action and extra key from decodeString, restricts delivery to the context's package
 * and sends it. decodeString reads the static table and mask, which serve as a square grid of
 * characters and its side length.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userprofile.UserProfileData;

import android.content.Context;
import android.content.Intent;

public final class ProfileBroadcaster {
    private static int opCounter = 0;
    private static int opIndex = 1;
    public Context context;
    public boolean enabled;
    private static char[] table = {};
    private static char mask = 6;

    /**
     * enabled is cleared and then set from the argument, so the instance ends up with the caller's
     * value. context must be non-null before broadcast runs, because its package name and
     * sendBroadcast are used there.
     */
    public ProfileBroadcaster(Context context, boolean enabled) {
        this.enabled = false;
        this.context = context;
        this.enabled = enabled;
    }

    public final void broadcast(UserProfileData data) {
        int counter = opCounter + 71;
        opIndex = counter % 128;
        int parity = counter % 2;
        if (!enabled) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(decodeString(44, (byte) 12, "").intern());
        intent.putExtra(decodeString(13, (byte) 54, "").intern(), data);
        // setPackage limits delivery to receivers in this app's package, so receivers in other
        // apps do not get the profile data.
        intent.setPackage(this.context.getPackageName());
        this.context.sendBroadcast(intent);
        counter = opCounter + 47;
        opIndex = counter % 128;
        if (counter % 2 == 0) {
            int failure = 19 / 0;
        }
    }

    /**
     * Works through the input two characters at a time into an output of the requested length. An
     * identical pair is only shifted down by shift. A pair in the same grid column takes the next
     * row of each cell, a pair in the same row takes the next column, and any other pair swaps
     * columns. Grid positions come from GridCipher with side mask, and the result characters are
     * read from table.
     */
    public static String decodeString(int length, byte shift, String input) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] alphabet = table;
        char size = mask;
        char[] outputBytes = new char[length];
        // An odd trailing char is only shifted
        if (length % 2 != 0) {
            int counter = opCounter + 87;
            opIndex = counter % 128;
            if (counter % 2 == 0) {
                length += 108;
                outputBytes[length] = (char) (chars[length] - shift);
            } else {
                length--;
                outputBytes[length] = (char) (chars[length] - shift);
            }
        }
        // The pair loop needs length above one and an input of at least length characters. A null
        // input with a nonzero length fails at the first character read.
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                int counter = opIndex + 105;
                opCounter = counter % 128;
                char ch1;
                char ch2;
                if (counter % 2 == 0) {
                    ch1 = chars[index];
                    ch2 = chars[index + 1];
                    if (ch1 == ch2) {
                        outputBytes[index] = (char) (ch1 - shift);
                        outputBytes[index + 1] = (char) (ch2 - shift);
                        continue;
                    }
                } else {
                    ch1 = chars[index];
                    ch2 = chars[index << 1];
                    if (ch1 == ch2) {
                        outputBytes[index] = (char) (ch1 - shift);
                        outputBytes[index + 1] = (char) (ch2 - shift);
                        continue;
                    }
                }
                int row1 = GridCipher.row(ch1, size);
                int column1 = GridCipher.column(ch1, size);
                int row2 = GridCipher.row(ch2, size);
                int column2 = GridCipher.column(ch2, size);
                if (column1 == column2) {
                    int nextRow1 = GridCipher.next(row1, size);
                    int nextRow2 = GridCipher.next(row2, size);
                    int index1 = GridCipher.index(nextRow1, column1, size);
                    int index2 = GridCipher.index(nextRow2, column2, size);
                    outputBytes[index] = alphabet[index1];
                    outputBytes[index + 1] = alphabet[index2];
                } else if (row1 == row2) {
                    int nextColumn1 = GridCipher.next(column1, size);
                    int nextColumn2 = GridCipher.next(column2, size);
                    int index1 = GridCipher.index(row1, nextColumn1, size);
                    int index2 = GridCipher.index(row2, nextColumn2, size);
                    outputBytes[index] = alphabet[index1];
                    outputBytes[index + 1] = alphabet[index2];
                } else {
                    // Rectangle case: a pair at (row 1, column 2) and (row 3, column 0) becomes
                    // the table entries at (1, 0) and (3, 2). Each character keeps its row and
                    // takes the other's column.
                    int index1 = GridCipher.index(row1, column2, size);
                    int index2 = GridCipher.index(row2, column1, size);
                    outputBytes[index] = alphabet[index1];
                    outputBytes[index + 1] = alphabet[index2];
                    counter = opIndex + 51;
                    opCounter = counter % 128;
                }
            }
        }
        return new String(outputBytes);
    }
}
