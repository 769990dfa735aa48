/*
 * Reads and writes boolean preferences whose keys are built by decode from packed int data through
 * BlowfishCipher.processBlock. readFlag, peekFlag and getFlagWithDefault only read, while setFlag,
 * storeFlag and removeFlag write through an editor and commit synchronously. readAndMigrate
 * combines reads with those writes. Several methods choose a key or a default from the parity of
 * the static branchCounter and branchState values, which most methods update, so the key chosen
 * can depend on the calls made before.
 */
package fenronor.positioning.internal;

import android.content.SharedPreferences;

public final class FlagStore {
    private static int branchCounter = 1;
    private static int branchState;
    private static int[] keyTable = {};

    /**
     * A null preferences object gives false without any read. A stored key returns its value as
     * is, and when no contains check matches the result is true, so an absent key reads as set.
     */
    public static boolean readFlag(SharedPreferences preferences) {
        if (preferences == null) {
            int next = branchCounter + 37;
            branchState = next % 128;
            int parity = next % 2;
            return false;
        }
        if (preferences.contains(decode(new int[]{}, 15).intern())) {
            return preferences.getBoolean(decode(new int[]{}, 15).intern(), false);
        }
        if (preferences.contains(decode(new int[]{}, 15).intern())) {
            if (preferences.getBoolean(decode(new int[]{}, 15).intern(), false)) {
                int next = branchState + 35;
                branchCounter = next % 128;
                int parity = next % 2;
                return false;
            }
            int next = branchCounter + 111;
            branchState = next % 128;
            return next % 2 == 0;
        }
        return true;
    }

    /**
     * Parity picks the key to probe: with branchState 0, next is 75 and odd, so the 15-char key is
     * checked; with branchState 1, next is 76 and even, so the 67-char key is checked. On a match,
     * the 15-char key is removed before it is read back with default false.
     */
    public static boolean readAndMigrate(SharedPreferences preferences) {
        int next = branchState + 75;
        branchCounter = next % 128;
        int parity = next % 2;
        if (parity == 0
                ? preferences.contains(decode(new int[]{}, 67).intern())
                : preferences.contains(decode(new int[]{}, 15).intern())) {
            removeFlag(preferences);
            boolean value = preferences.getBoolean(decode(new int[]{}, 15).intern(), false);
            int step = branchState + 49;
            branchCounter = step % 128;
            if (step % 2 != 0) {
                return value;
            }
            ((FlagStore) null).superHashCode();
            return value;
        }
        // With no probe match, a stored value is replaced by its negation before removeFlag runs,
        // and when nothing is stored, true is written.
        if (preferences.contains(decode(new int[]{}, 15).intern())) {
            setFlag(preferences, !preferences.getBoolean(decode(new int[]{}, 15).intern(), true));
            removeFlag(preferences);
        } else {
            setFlag(preferences, true);
        }
        // The final read defaults to false, so an absent key at this point yields false.
        return preferences.getBoolean(decode(new int[]{}, 15).intern(), false);
    }

    /**
     * Nothing is written when the key is absent. Otherwise the key is removed and committed, and
     * commit's success result is ignored.
     */
    private static void removeFlag(SharedPreferences preferences) {
        if (!preferences.contains(decode(new int[]{}, 15).intern())) {
            int next = branchCounter + 31;
            branchState = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(decode(new int[]{}, 15).intern());
        editor.commit();
        int next = branchCounter + 69;
        branchState = next % 128;
        int parity = next % 2;
    }

    public static boolean peekFlag(SharedPreferences preferences) {
        int next = branchState + 15;
        branchCounter = next % 128;
        int parity = next % 2;
        // Reads the 15-char key with default false and writes nothing back.
        boolean value = preferences.getBoolean(decode(new int[]{}, 15).intern(), false);
        int step = branchState + 111;
        branchCounter = step % 128;
        int stepParity = step % 2;
        return value;
    }

    public static void setFlag(SharedPreferences preferences, boolean value) {
        int next = branchCounter + 79;
        branchState = next % 128;
        int parity = next % 2;
        // commit writes to storage on the calling thread before returning, so the caller blocks;
        // its boolean result is not checked.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decode(new int[]{}, 15).intern(), value);
        editor.commit();
        int step = branchCounter + 15;
        branchState = step % 128;
        int stepParity = step % 2;
    }

    public static boolean getFlagWithDefault(SharedPreferences preferences) {
        int next = branchCounter + 119;
        branchState = next % 128;
        String key;
        boolean defaultValue;
        // With branchCounter 1, next is 120 and even, so the 15-char key is read with default
        // true. With branchCounter 2, next is 121 and odd, so the 6-char key is read with default
        // false.
        if (next % 2 == 0) {
            key = decode(new int[]{}, 15).intern();
            defaultValue = true;
        } else {
            key = decode(new int[]{}, 6).intern();
            defaultValue = false;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public static void storeFlag(SharedPreferences preferences, boolean value) {
        int next = branchState + 87;
        branchCounter = next % 128;
        SharedPreferences.Editor editor;
        int[] data;
        int length;
        // With branchState 0, next is 87 and odd, so the value is stored under the 15-char key;
        // with branchState 1, next is 88 and even, and the 104-char key is used.
        if (next % 2 == 0) {
            editor = preferences.edit();
            data = new int[]{};
            length = 104;
        } else {
            editor = preferences.edit();
            data = new int[]{};
            length = 15;
        }
        editor.putBoolean(decode(data, length).intern(), value);
        editor.commit();
        int step = branchState + 17;
        branchCounter = step % 128;
        int stepParity = step % 2;
    }

    // Decodes an obfuscated string constant block by block.
    private static String decode(int[] data, int length) {
        int next = branchState + 19;
        branchCounter = next % 128;
        int parity = next % 2;
        // Each pair of ints fills one four-char block: the high and low 16 bits of data[index]
        // become block[0] and block[1], and those of data[index + 1] become block[2] and block[3].
        // data.length must therefore be even.
        char[] block = new char[4];
        char[] chars = new char[data.length << 1];
        // keyTable is cloned so any change processBlock makes to the key array stays local to this
        // call.
        int[] key = (int[]) keyTable.clone();
        int step = branchCounter + 67;
        branchState = step % 128;
        for (int index = 0; index < data.length; index += 2) {
            int loopStep = branchCounter + 117;
            branchState = loopStep % 128;
            int loopParity = loopStep % 2;
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            int nextIndex = index + 1;
            block[2] = (char) (data[nextIndex] >> 16);
            block[3] = (char) data[nextIndex];
            BlowfishCipher.processBlock(block, key, false);
            // The processed block is copied to chars starting at index * 2: data indexes 0 and 2
            // fill chars 0-3 and 4-7, so four ints give eight chars.
            int target = index << 1;
            chars[target] = block[0];
            chars[target + 1] = block[1];
            chars[target + 2] = block[2];
            chars[target + 3] = block[3];
        }
        // Only the first length chars are kept, so length must not exceed 2 * data.length or the
        // String constructor throws.
        return new String(chars, 0, length);
    }

    /**
     * Delegates to Object.hashCode, since FlagStore defines no hashCode of its own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
