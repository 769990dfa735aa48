/*
 * Callable that adds a GpsStatus.Listener to the manager's gpsStatusProvider and returns the
 * registry's add result; the registry exists from the manager's constructor on.
 */
package fenronor.positioning.internal;

import android.location.GpsStatus;

import java.util.concurrent.Callable;

public final class AddGpsStatusListenerTask implements Callable {
    private LocationProviderManager manager;
    private GpsStatus.Listener listener;

    public AddGpsStatusListenerTask(LocationProviderManager manager, GpsStatus.Listener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // The request takes no parameters from the caller.
        GpsStatusRequest gpsStatusRequest = new GpsStatusRequest();
        return manager.gpsStatusProvider.add(this.listener, gpsStatusRequest);
    }
}
