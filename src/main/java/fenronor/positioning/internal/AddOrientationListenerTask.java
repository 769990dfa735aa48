/*
 * Callable that adds a SensorEventListener to the manager's orientationProvider and returns the
 * registry's add result.
 */
package fenronor.positioning.internal;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class AddOrientationListenerTask implements Callable {
    private LocationProviderManager manager;
    private SensorEventListener listener;

    public AddOrientationListenerTask(LocationProviderManager manager, SensorEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // Reuses the parameterless GpsStatusRequest type that the GPS status task also sends.
        GpsStatusRequest gpsStatusRequest = new GpsStatusRequest();
        return this.manager.orientationProvider.add(this.listener, gpsStatusRequest);
    }
}
