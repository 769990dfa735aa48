// Stand-in for fenronor.positioning.internal.LocationWifiFilterFactory, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public class LocationWifiFilterFactory {
    public static Factory<LocationWifiFilter> create(Provider<NetworkClient> client, Provider<EventLogger> logger,
            Provider<ScanConfig> scanConfig, Provider<Clock> clock) {
        return null;
    }
}
