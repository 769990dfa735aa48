// Stand-in for fenronor.positioning.internal.ScheduleModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public class ScheduleModule {
    public static Factory<DataUploader> create(Provider<EventManager> eventManager, Provider<List<ExportTask>> tasks,
            Provider<UploadManager> uploadManager, Provider<EventLogger> logger) {
        return null;
    }
}
