// Stand-in for fenronor.positioning.internal.ProvideEgListFactory, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public class ProvideEgListFactory {
    public static Factory<List<ExportTask>> create(AppModule module, Provider<LocationCacheExporter> exporter) {
        return null;
    }
}
