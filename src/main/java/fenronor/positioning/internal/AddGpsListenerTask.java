/*
 * Callable that adds a LocationListener to the manager's gpsListenerProvider, which the manager's
 * constructor builds, and returns the registry's add result.
 */
package fenronor.positioning.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class AddGpsListenerTask implements Callable {
    private LocationProviderManager manager;
    private LocationListener listener;

    public AddGpsListenerTask(LocationProviderManager manager, LocationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // The request uses zero minimum time and zero minimum distance.
        GpsFix gpsFix = new GpsFix(0L, 0.0F);
        return manager.gpsListenerProvider.add(this.listener, gpsFix);
    }
}
