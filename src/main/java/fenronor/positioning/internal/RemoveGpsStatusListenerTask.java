/*
 * Callable that removes a GpsStatus.Listener from the manager's gpsStatusProvider and returns the
 * registry's remove result; the registry is built in the manager's constructor, so it is always
 * set.
 */
package fenronor.positioning.internal;

import android.location.GpsStatus;

import java.util.concurrent.Callable;

public final class RemoveGpsStatusListenerTask implements Callable {
    private LocationProviderManager manager;
    private GpsStatus.Listener listener;

    public RemoveGpsStatusListenerTask(LocationProviderManager manager, GpsStatus.Listener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        return manager.gpsStatusProvider.remove(listener);
    }
}
