/*
 * Supplies the Clock from CoreModule.provideClock to Dagger, passing it through
 * Preconditions.checkNotNull with a message built by decrypt. The static counters seed and state
 * are shared by every method: each update adds a constant to one counter and stores the sum modulo
 * 128 in the other, and the sum's parity picks a branch. decrypt turns its input into text with
 * LongKeyCipher.unscramble followed by a XOR pass keyed by cipherKey.
 */
package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link Clock} instances.
 */
public final class ProvideClockFactory implements Factory {

    private static boolean assertionsDisabled;
    /**
     * This key is used both by unscramble and by the per-character XOR in decrypt.
     */
    private static long cipherKey;
    private static int seed;
    private static int state;
    private final CoreModule component;

    static {
        // Trace from the defaults, with state 0: next is 9, so seed becomes 9; step is 110, so
        // state becomes 110, and because step is even the following block is skipped.
        seed = 1;
        assertionsDisabled = true;
        cipherKey = 3801904601707430049L;
        int next = state + 9;
        seed = next % 128;
        int parity = next % 2;
        int step = seed + 101;
        state = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private ProvideClockFactory(CoreModule component) {
        if (!assertionsDisabled && component == null) {
            throw new AssertionError();
        }
        this.component = component;
    }

    /**
     * Creates a new factory for this.
     *
     * @param module the module that supplies the instance
     */
    public static Factory<Clock> create(CoreModule module) {
        ProvideClockFactory factory = new ProvideClockFactory(module);
        int next = state + 19;
        seed = next % 128;
        if ((next % 2 == 0 ? 36 : 68) != 68) {
            int length = ((Object[]) null).length;
        }
        return factory;
    }

    @Override
    public final Object get() {
        int next = seed + 3;
        state = next % 128;
        Clock clock;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            // Both branches fetch the clock the same way, and the message is built before the null
            // check, even when the clock is non-null.
            clock = Preconditions.checkNotNull(component.provideClock(),
                    decrypt("")
                    .intern());
        } else {
            clock = Preconditions.checkNotNull(component.provideClock(),
                    decrypt("")
                    .intern());
            int zero = 52 / 0;
        }
        int step = seed + 41;
        state = step % 128;
        if ((step % 2 != 0 ? 16 : 19) != 19) {
            int zero = 58 / 0;
        }
        return clock;
    }

    /**
     * Decodes an obfuscated message; the first four characters only serve as the mask.
     */
    private static String decrypt(String input) {
        Object source = input;
        int next = state + 95;
        seed = next % 128;
        if (next % 2 == 0) {
            ((ProvideClockFactory) null).baseHashCode();
            if ((input != null ? 57 : 3) != 3) {
                source = input.toCharArray();
            }
        } else if ((input != null ? 86 : 1) != 1) {
            source = input.toCharArray();
        }
        char[] encrypted = (char[]) source;
        char[] chars = LongKeyCipher.unscramble(cipherKey, encrypted);
        // re-mask
        int index = 4;
        // From index 4 on, each character is XORed with one of the first four (index % 4 cycles
        // from 0 to 3) and with (index - 4) * cipherKey narrowed to 16 bits; index 6, for example,
        // uses chars[2] and 2 * cipherKey.
        while (index < chars.length) {
            int step = seed + 115;
            state = step % 128;
            int parity = step % 2;
            chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * cipherKey);
            index++;
            int after = state + 119;
            seed = after % 128;
            int afterParity = after % 2;
        }
        // The four mask characters are left out, so chars must hold at least four characters and
        // the result has chars.length - 4 of them.
        return new String(chars, 4, chars.length - 4);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
