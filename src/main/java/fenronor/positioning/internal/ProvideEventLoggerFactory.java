/*
 * Supplies the EventLogger from CoreModule.provideEventLogger to Dagger, rejecting null through
 * Preconditions.checkNotNull with a message produced by decrypt. decrypt feeds its input two
 * characters at a time through CharPairCipher.apply with the four static keys. It then reads the
 * first decoded character as the length of the text that follows. The static seed and state
 * counters are shared by all methods, and each update keeps them in 0..127.
 */
package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link EventLogger} instances.
 */
public final class ProvideEventLoggerFactory implements Factory {

    /**
     * The keys go to CharPairCipher.apply in the order keyB, keyC, keyA, keyD, the same for every
     * pair.
     */
    private static char keyA = '\uccc6';
    private static char keyB = '\ucf54';
    private static char keyC = '\u6036';
    private static char keyD = '\u9aed';
    private static int seed = 1;
    private static int state;
    private static boolean assertionsDisabled;
    private final CoreModule component;

    static {
        // Starting from seed 1, next is 82, so state becomes 82; because 82 is even,
        // assertionsDisabled is true, which turns off the constructor's null check.
        int next = seed + 81;
        state = next % 128;
        assertionsDisabled = next % 2 == 0;
    }

    private ProvideEventLoggerFactory(CoreModule component) {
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
    public static Factory<EventLogger> create(CoreModule module) {
        ProvideEventLoggerFactory factory = new ProvideEventLoggerFactory(module);
        int next = seed + 29;
        state = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
        return factory;
    }

    @Override
    public final Object get() {
        int next = state + 49;
        seed = next % 128;
        EventLogger eventLogger;
        if ((next % 2 == 0 ? 0 : 1) != 1) {
            eventLogger = Preconditions.checkNotNull(component.provideEventLogger(),
                    decrypt("")
                    .intern());
            ((ProvideEventLoggerFactory) null).baseHashCode();
        } else {
            // The module is called before the message is built, and both are evaluated on every
            // get.
            eventLogger = Preconditions.checkNotNull(component.provideEventLogger(),
                    decrypt("")
                    .intern());
        }
        return eventLogger;
    }

    /**
     * Decodes an obfuscated message, two characters at a time; the first decoded character holds the length.
     */
    private static String decrypt(String input) {
        Object source = input;
        int next = state + 73;
        seed = next % 128;
        int parity = next % 2;
        if ((input != null ? 1 : 0) == 1) {
            int inner = state + 69;
            seed = inner % 128;
            int innerParity = inner % 2;
            source = input.toCharArray();
        }
        char[] encrypted = (char[]) source;
        char[] decrypted = new char[encrypted.length];
        char[] pair = new char[2];
        int index = 0;
        while ((index < encrypted.length ? 0 : 1) != 1) {
            int step = state + 11;
            seed = step % 128;
            if (step % 2 == 0) {
                pair[1] = encrypted[index];
                pair[0] = encrypted[index / 0];
                CharPairCipher.apply(pair, keyB, keyC, keyA, keyD);
                decrypted[index] = pair[0];
                decrypted[index / 1] = pair[0];
                index += 117;
                continue;
            }
            // The usual path reads a pair at index and index + 1, so the input length must be even
            // for the last pair to stay in range.
            pair[0] = encrypted[index];
            int nextIndex = index + 1;
            pair[1] = encrypted[nextIndex];
            CharPairCipher.apply(pair, keyB, keyC, keyA, keyD);
            decrypted[index] = pair[0];
            decrypted[nextIndex] = pair[1];
            index += 2;
        }
        // The first decoded character is a count, not text. The result is that many characters
        // starting at position 1, so the count may be at most the decoded length minus 1; a count
        // of 3 over 6 decoded characters keeps positions 1 to 3.
        char length = decrypted[0];
        String result = new String(decrypted, 1, length);
        int tail = state + 27;
        seed = tail % 128;
        int tailParity = tail % 2;
        return result;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
