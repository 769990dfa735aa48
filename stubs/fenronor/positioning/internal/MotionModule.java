// Stand-in for fenronor.positioning.internal.MotionModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public class MotionModule {
    public static Factory<LocationCacheExporter> create(Provider<LocationDbHelper> dbHelper,
            Provider<ConfigProvider> configProvider, Provider<UploadManager> uploadManager, Provider<EventLogger> logger,
            Provider<Config2> config, Provider<ScanConfig> scanConfig) {
        return null;
    }
}
