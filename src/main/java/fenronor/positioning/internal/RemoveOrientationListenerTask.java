/*
 * Callable that removes a SensorEventListener from the manager's orientationProvider and returns
 * the registry's remove result; that registry is built in the manager's constructor, so it is
 * always set.
 */
package fenronor.positioning.internal;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class RemoveOrientationListenerTask implements Callable {
    private LocationProviderManager manager;
    private SensorEventListener listener;

    public RemoveOrientationListenerTask(LocationProviderManager manager, SensorEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        return manager.orientationProvider.remove(this.listener);
    }
}
