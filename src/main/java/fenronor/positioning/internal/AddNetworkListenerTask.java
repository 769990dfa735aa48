/*
 * Callable that adds a LocationListener to the manager's networkListenerProvider and returns the
 * registry's add result.
 */
package fenronor.positioning.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class AddNetworkListenerTask implements Callable {
    private LocationProviderManager manager;
    private LocationListener listener;
    private long minTime;
    private float minDist;

    public AddNetworkListenerTask(LocationProviderManager manager, LocationListener listener, long minTime, float minDist) {
        this.manager = manager;
        this.listener = listener;
        this.minTime = minTime;
        this.minDist = minDist;
    }

    @Override
    public final Object call() throws Exception {
        // minTime and minDist pass through unchanged in a GpsFix, whereas the GPS and passive
        // tasks set both to zero.
        return this.manager.networkListenerProvider.add(this.listener, new GpsFix(this.minTime, this.minDist));
    }
}
