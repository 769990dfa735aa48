/*
 * Supplies the ScanConfig from CoreModule.provideScanConfig to Dagger, rejecting null through
 * Preconditions.checkNotNull with a message that decrypt assembles from its arguments and the
 * static byte table. decrypt starts from one character computed from firstChar and charBase. It
 * then walks the table backwards, adding each masked byte to the previous character. The static
 * seed and state counters are shared by all methods and kept in 0..127.
 */
package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link ScanConfig} instances when they’re needed.
 */
public final class ProvideScanConfigFactory implements Factory {

    private static boolean assertionsDisabled = true;
    /**
     * charBase, lengthOffset and indexOffset are added to decrypt's arguments, so they pair with
     * the call sites: a start of 873368561 plus indexOffset gives table index 0.
     */
    private static int charBase = -133693968;
    private static int lengthOffset = 125;
    private static int indexOffset = -873368561;
    private static int state;
    private static byte[] table;
    private static int seed;
    private final CoreModule component;

    static {
        seed = 1;
        table = new byte[]{};
        int next = state + 37;
        seed = next % 128;
        if (next % 2 == 0) {}
    }

    private ProvideScanConfigFactory(CoreModule logicComponent) {
        if (!assertionsDisabled && logicComponent == null) {
            throw new AssertionError();
        }
        this.component = logicComponent;
    }

    /**
     * Creates a new factory for this.
     *
     * @param outerLogicComponent the module that supplies the instance
     */
    public static Factory<ScanConfig> create(CoreModule outerLogicComponent) {
        ProvideScanConfigFactory factory = new ProvideScanConfigFactory(outerLogicComponent);
        int next = seed + 35;
        state = next % 128;
        int parity = next % 2;
        return factory;
    }

    @Override
    public final Object get() {
        int next = seed + 73;
        state = next % 128;
        ScanConfig config;
        String message;
        if ((next % 2 != 0 ? 96 : 32) != 96) {
            config = component.provideScanConfig();
            // Both branches read the config before building the message; which argument set is
            // used depends only on the parity of seed + 73.
            message = decrypt(-126, (byte) -9, (short) 35, 133694035, 873368561);
        } else {
            config = component.provideScanConfig();
            message = decrypt(54, (byte) 36, (short) 19, 133694035, 873368561);
        }
        ScanConfig checked = Preconditions.checkNotNull(config, message.intern());
        int step = state + 19;
        seed = step % 128;
        if ((step % 2 == 0 ? 4 : 7) != 4) {
            return checked;
        }
        int zero = 56 / 0;
        return checked;
    }

    /**
     * Decodes an obfuscated message by accumulating masked deltas read backwards from the table.
     */
    private static String decrypt(int lengthSeed, byte mask, short offset, int firstChar, int start) {
        StringBuilder builder = new StringBuilder();
        // A count of exactly -1 means the length is stored in the table. With lengthSeed -126 and
        // lengthOffset 125 the count is -1, so it is replaced by table[indexOffset + start] + 125,
        // narrowed to a byte.
        int count = lengthSeed + ProvideScanConfigFactory.lengthOffset;
        int zero = 0;
        int position = 1;
        int fromTable;
        if ((count == -1 ? 35 : 23) != 35) {
            fromTable = 0;
        } else {
            fromTable = 1;
        }
        if (fromTable != 0) {
            if ((ProvideScanConfigFactory.table != null ? 1 : 0) != 0) {
                count = (byte) (ProvideScanConfigFactory.table[indexOffset + start] + ProvideScanConfigFactory.lengthOffset);
            } else {
                count = (short) (((short[]) null)[indexOffset + start] + ProvideScanConfigFactory.lengthOffset);
            }
        }
        // A count of zero or less yields an empty string.
        if (count > 0) {
            // Reading starts at the message's last table entry and moves down one entry per
            // character. The table path adds one to the start because its entry at indexOffset +
            // start holds the length.
            int index = start + count - 2 + indexOffset + (fromTable != 0 ? 1 : zero);
            char current = (char) (firstChar + ProvideScanConfigFactory.charBase);
            builder.append(current);
            for (; (position < count ? 99 : 41) != 41; position++) {
                int step = state + 69;
                seed = step % 128;
                int parity = step % 2;
                if ((ProvideScanConfigFactory.table != null ? 36 : 59) != 59) {
                    byte[] bytes = ProvideScanConfigFactory.table;
                    int previous = index - 1;
                    // Each step adds (byte)(entry + offset) XOR mask to the running character, and
                    // char arithmetic wraps at 16 bits; an entry of 10 with offset 35 and mask 0,
                    // for example, adds 45.
                    current += (byte) (bytes[index] + offset) ^ mask;
                    int inner = state + 27;
                    seed = inner % 128;
                    if (inner % 2 == 0) {}
                    index = previous;
                } else {
                    current += (short) (((short[]) null)[index] + offset) ^ mask;
                    index--;
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
