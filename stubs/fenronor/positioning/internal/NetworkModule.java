// Stand-in for fenronor.positioning.internal.NetworkModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public class NetworkModule {
    public static Factory<NetworkClient> create(Provider<LocationDbHelper> dbHelper, Provider<EventLogger> logger,
            Provider<Config2> config, Provider<ScanConfig> scanConfig) {
        return null;
    }
}
