// Stand-in for fenronor.positioning.internal.EventModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public class EventModule {
    public static Factory<ConfigProvider> create(Provider<Config2> config) {
        return null;
    }
}
