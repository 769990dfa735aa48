// Stand-in for fenronor.positioning.internal.CoreModule, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

import java.util.List;

public interface CoreModule {
    Context provideContext();

    Clock provideClock();

    default EventLogger provideEventLogger() {
        return null;
    }

    default ScanConfig provideScanConfig() {
        return null;
    }

    default List<ExportTask> provideExportTasks(LocationCacheExporter exporter) {
        return null;
    }
}
