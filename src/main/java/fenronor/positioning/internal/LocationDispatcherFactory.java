/*
 * Dagger factory for LocationDispatcher: create stores the three providers, and each get pulls one
 * value from every provider and builds a new dispatcher, so the dispatcher's constructor,
 * including its Measurement recording, runs once per get.
 */
package fenronor.positioning.internal;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class LocationDispatcherFactory implements Factory {

    /**
     * Set to true and never reassigned here, so the constructor's null checks do not run and null
     * providers are stored as given.
     */
    private static boolean assertionsDisabled = true;
    private final Provider<LocationDbHelper> dbHelperProvider;
    private final Provider<List<LocationSink>> sinksProvider;
    private final Provider<ScanReporterHolder> reporterHolderProvider;

    private LocationDispatcherFactory(Provider<LocationDbHelper> dbHelperProvider, Provider<List<LocationSink>> sinksProvider, Provider<ScanReporterHolder> reporterHolderProvider) {
        if (!assertionsDisabled && dbHelperProvider == null) {
            throw new AssertionError();
        }
        this.dbHelperProvider = dbHelperProvider;
        if (!assertionsDisabled && sinksProvider == null) {
            throw new AssertionError();
        }
        this.sinksProvider = sinksProvider;
        if (!assertionsDisabled && reporterHolderProvider == null) {
            throw new AssertionError();
        }
        this.reporterHolderProvider = reporterHolderProvider;
    }

    public static Factory<LocationDispatcher> create(Provider<LocationDbHelper> dbHelperProvider, Provider<List<LocationSink>> sinksProvider, Provider<ScanReporterHolder> arg) {
        return new LocationDispatcherFactory(dbHelperProvider, sinksProvider, arg);
    }

    @Override
    public final Object get() {
        // Providers are queried in constructor-argument order, and nothing is cached in this
        // class.
        return new LocationDispatcher(dbHelperProvider.get(), sinksProvider.get(), reporterHolderProvider.get());
    }
}
