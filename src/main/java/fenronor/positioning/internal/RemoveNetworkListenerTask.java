/*
 * Callable that removes a LocationListener from the manager's networkListenerProvider and returns
 * the registry's remove result; that registry is built in the manager's constructor, so it is
 * always set.
 */
package fenronor.positioning.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RemoveNetworkListenerTask implements Callable {
    private LocationProviderManager manager;
    private LocationListener listener;

    public RemoveNetworkListenerTask(LocationProviderManager manager, LocationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        return manager.networkListenerProvider.remove(this.listener);
    }
}
