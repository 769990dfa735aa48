/*
 * Callable that registers a DetectionCallback in the manager's networkProvider registry, creating
 * that registry on the first call, and returns the add result. startRecording runs it, and
 * RemoveDetectionCallbackTask needs it to have run first.
 */
package fenronor.positioning.internal;

import java.util.concurrent.Callable;

public final class AddDetectionCallbackTask implements Callable {
    private LocationProviderManager manager;
    private DetectionCallback listener;
    private int lat;
    private int lon;
    private long radius;

    public AddDetectionCallbackTask(LocationProviderManager manager, DetectionCallback listener, int lat, int lon, long radius) {
        this.manager = manager;
        this.listener = listener;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    @Override
    public final Object call() throws Exception {
        // Built only once: later calls reuse the registry, whose provider and registry share one
        // SensorStateRelay.
        if (this.manager.networkProvider == null) {
            ProviderServices services = this.manager.services;
            SensorStateRelay sensorStateRelay = new SensorStateRelay(services.config);
            ActivityDetectionProvider locationProvider = new ActivityDetectionProvider(services.context, sensorStateRelay, services.manager, services.config);
            this.manager.networkProvider = new ListenerRegistry<>(locationProvider, sensorStateRelay, new FirstCombiner());
        }
        // lat, lon and radius are packed into one GeoPoint as this callback's request.
        return this.manager.networkProvider.add(this.listener, new GeoPoint(this.lat, this.lon, this.radius));
    }
}
