package fenronor.positioning.internal;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link Context} instances.
 */
public final class ProvideContextFactory implements Factory {

    private static char gridSize = '\u0005';
    private static boolean assertionsDisabled = true;
    private static int cursor;
    private static char[] alphabet;
    private static int state;
    private final CoreModule component;

    static {
        state = 1;
        alphabet = new char[]{};
        int next = cursor + 19;
        state = next % 128;
        int parity = next % 2;
        int step = cursor + 35;
        state = step % 128;
        if (step % 2 == 0) {}
    }

    private ProvideContextFactory(CoreModule component) {
        if (!assertionsDisabled && component == null) {
            throw new AssertionError();
        }
        this.component = component;
    }

    /**
     * Creates a new factory for this.
     *
     * @param logicComponent the module that supplies the instance
     */
    public static Factory<Context> create(CoreModule logicComponent) {
        ProvideContextFactory factory = new ProvideContextFactory(logicComponent);
        int next = state + 5;
        cursor = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
        return factory;
    }

    @Override
    public final Object get() {
        int next = cursor + 93;
        state = next % 128;
        Context context;
        String message;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            context = component.provideContext();
            message = decrypt(56, (byte) 117,
                    "");
        } else {
            context = component.provideContext();
            message = decrypt(103, (byte) 0,
                    "");
        }
        return (Context) Preconditions.checkNotNull(context, message.intern());
    }

    /**
     * Decodes an obfuscated message pair by pair using a character grid.
     */
    private static String decrypt(int count, byte shift, String input) {
        Object source = input;
        int next = ProvideContextFactory.cursor + 111;
        state = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
            if ((input != null ? 76 : 52) == 76) {
                source = input.toCharArray();
            }
        } else if (input != null) {
            source = input.toCharArray();
        }
        char[] encrypted = (char[]) source;
        char[] table = ProvideContextFactory.alphabet;
        char size = ProvideContextFactory.gridSize;
        char[] decrypted = new char[count];
        int odd = count % 2;
        int index = 0;
        if ((odd != 0 ? 0 : 1) == 0) {
            int step = state + 125;
            ProvideContextFactory.cursor = step % 128;
            if (step % 2 != 0) {
                count += 74;
                decrypted[count] = (char) (encrypted[count] - shift);
            } else {
                count--;
                decrypted[count] = (char) (encrypted[count] - shift);
            }
        }
        if ((count > 1 ? 64 : 39) != 39) {
            for (; index < count; index += 2) {
                int step = state + 117;
                ProvideContextFactory.cursor = step % 128;
                int parity = step % 2;
                char first = encrypted[index];
                int nextIndex = index + 1;
                char second = encrypted[nextIndex];
                if ((first == second ? 88 : 86) != 86) {
                    decrypted[index] = (char) (first - shift);
                    decrypted[nextIndex] = (char) (second - shift);
                } else {
                    int firstRow = GridCipher.row(first, size);
                    int firstColumn = GridCipher.column(first, size);
                    int secondRow = GridCipher.row(second, size);
                    int secondColumn = GridCipher.column(second, size);
                    if (firstColumn == secondColumn) {
                        int shiftedFirst = GridCipher.shift(firstRow, size);
                        int shiftedSecond = GridCipher.shift(secondRow, size);
                        int firstCell = GridCipher.cell(shiftedFirst, firstColumn, size);
                        int secondCell = GridCipher.cell(shiftedSecond, secondColumn, size);
                        decrypted[index] = table[firstCell];
                        decrypted[nextIndex] = table[secondCell];
                    } else if (firstRow == secondRow) {
                        int shiftedFirst = GridCipher.shift(firstColumn, size);
                        int shiftedSecond = GridCipher.shift(secondColumn, size);
                        int firstCell = GridCipher.cell(firstRow, shiftedFirst, size);
                        int secondCell = GridCipher.cell(secondRow, shiftedSecond, size);
                        decrypted[index] = table[firstCell];
                        decrypted[nextIndex] = table[secondCell];
                        int inner = state + 105;
                        ProvideContextFactory.cursor = inner % 128;
                        int innerParity = inner % 2;
                    } else {
                        int firstCell = GridCipher.cell(firstRow, secondColumn, size);
                        int secondCell = GridCipher.cell(secondRow, firstColumn, size);
                        decrypted[index] = table[firstCell];
                        decrypted[nextIndex] = table[secondCell];
                    }
                }
            }
        }
        return new String(decrypted);
    }
}
