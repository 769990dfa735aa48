// Stand-in for fenronor.positioning.internal.UploadModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public class UploadModule {
    public static Factory<ScanReporterHolder> create(Provider<EventManager> eventManager,
            Provider<DataUploader> uploader) {
        return null;
    }
}
