/*
 * Copies objects by writing them to an in-memory byte array with Java serialization and reading
 * the bytes back. A failure is logged through AppLogger with a decoded message and turns into a
 * null result. decode rebuilds that message from packed int data through
 * BlowfishCipher.processBlock.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectCloner {
    private static int branchState;
    private static int branchCounter = 1;
    private static int[] keyTable = {};

    /**
     * Returns a deep copy of the object made by serializing and deserializing it, or null on failure.
     */
    public static Object deepCopy(Object source) {
        // The source and everything it references must be Serializable; otherwise writeObject
        // throws NotSerializableException, an IOException, and null is returned after logging. A
        // null source serializes as null and comes back as null without a log entry.
        Object copy;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            // Flushing and closing before toByteArray puts all buffered serialized data into the
            // array that the input stream reads.
            out.flush();
            out.close();
            copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(new int[]{}, 16).intern());
            copy = null;
        } catch (ClassNotFoundException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(new int[]{}, 16).intern());
            copy = null;
        }
        int next = branchState + 121;
        branchCounter = next % 128;
        int parity = next % 2;
        return copy;
    }

    // Decodes an obfuscated string constant block by block.
    private static String decode(int[] data, int length) {
        int next = branchCounter + 89;
        branchState = next % 128;
        int parity = next % 2;
        char[] block = new char[4];
        char[] chars = new char[data.length << 1];
        int[] key = (int[]) keyTable.clone();
        // Each int pair yields four chars placed at index * 2, so data.length must be even and
        // length must not exceed 2 * data.length.
        int index = 0;
        while (index < data.length) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            int nextIndex = index + 1;
            block[2] = (char) (data[nextIndex] >> 16);
            block[3] = (char) data[nextIndex];
            BlowfishCipher.processBlock(block, key, false);
            int target = index << 1;
            chars[target] = block[0];
            chars[target + 1] = block[1];
            chars[target + 2] = block[2];
            chars[target + 3] = block[3];
            index += 2;
            int step = branchState + 73;
            branchCounter = step % 128;
            int stepParity = step % 2;
        }
        return new String(chars, 0, length);
    }
}
