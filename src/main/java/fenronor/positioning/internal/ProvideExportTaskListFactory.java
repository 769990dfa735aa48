/*
 * Supplies the list of ExportTask instances that CoreModule.provideExportTasks builds from a
 * LocationCacheExporter, rejecting a null list through Preconditions.checkNotNull with a message
 * produced by decrypt. The exporter comes from an injected provider and is requested anew on each
 * get. decrypt unscrambles its input with cipherKey through LongKeyCipher. It then XORs each
 * character after the first four with a mask character and a multiple of the key.
 */
package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * A factory that creates lists of {@link ExportTask} instances when they’re needed.
 */
public final class ProvideExportTaskListFactory implements Factory {

    private static long cipherKey = 8839188442439535647L;
    private static int state;
    private static int seed;
    private static boolean assertionsDisabled;
    private final CoreModule component;
    private final Provider<LocationCacheExporter> exporterProvider;

    static {
        seed = 1;
        // Starting from seed 1, next is 122, so state becomes 122, and because 122 is even the
        // flag comes out true; step is 131, so seed ends at 3.
        int next = seed + 121;
        state = next % 128;
        boolean disabled = (next % 2 != 0 ? 63 : 1) != 63;
        int step = state + 9;
        seed = step % 128;
        int parity = step % 2;
        assertionsDisabled = disabled;
    }

    private ProvideExportTaskListFactory(CoreModule component, Provider<LocationCacheExporter> exporterProvider) {
        if (!assertionsDisabled && component == null) {
            throw new AssertionError();
        }
        this.component = component;
        if (!assertionsDisabled && exporterProvider == null) {
            throw new AssertionError();
        }
        this.exporterProvider = exporterProvider;
    }

    /**
     * Creates a new factory for this.
     *
     * @param module the module that supplies the instance
     * @param arg    the provider of the {@link LocationCacheExporter}
     */
    public static Factory<List<ExportTask>> create(CoreModule module, Provider<LocationCacheExporter> arg) {
        ProvideExportTaskListFactory factory = new ProvideExportTaskListFactory(module, arg);
        int next = seed + 65;
        state = next % 128;
        int parity = next % 2;
        return factory;
    }

    @Override
    public final Object get() {
        int next = state + 33;
        seed = next % 128;
        List list;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            // On every call, whichever branch runs, the exporter is fetched first and handed to
            // the module, and only then is the message built.
            list = Preconditions.checkNotNull(component.provideExportTasks(exporterProvider.get()),
                    decrypt("")
                    .intern());
        } else {
            list = Preconditions.checkNotNull(component.provideExportTasks(exporterProvider.get()),
                    decrypt("")
                    .intern());
            ((ProvideExportTaskListFactory) null).baseHashCode();
        }
        return list;
    }

    /**
     * Decodes an obfuscated message; the first four characters only serve as the mask.
     */
    private static String decrypt(String input) {
        Object source = input;
        // A null input leaves source null, so encrypted is null when it is passed to unscramble.
        if ((input != null ? 34 : 67) != 67) {
            int next = seed + 1;
            state = next % 128;
            if (next % 2 != 0) {
                source = input.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                source = input.toCharArray();
            }
        }
        char[] encrypted = (char[]) source;
        char[] chars = LongKeyCipher.unscramble(cipherKey, encrypted);
        // re-mask
        for (int i = 4; (i < chars.length ? 1 : 0) != 0; i++) {
            int step = state + 83;
            seed = step % 128;
            int parity = step % 2;
            chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }
        // The first four characters serve only as the mask and are left out of the result.
        return new String(chars, 4, chars.length - 4);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
