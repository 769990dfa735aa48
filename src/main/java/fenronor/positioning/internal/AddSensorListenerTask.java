/*
 * Callable that adds a SensorEventListener to the manager's sensorProvider and returns the
 * registry's add result.
 */
package fenronor.positioning.internal;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class AddSensorListenerTask implements Callable {
    private LocationProviderManager manager;
    private SensorEventListener listener;
    private int type;
    private int rate;

    public AddSensorListenerTask(LocationProviderManager manager, SensorEventListener listener, int type, int rate) {
        this.manager = manager;
        this.listener = listener;
        this.type = type;
        this.rate = rate;
    }

    @Override
    public final Object call() throws Exception {
        // The caller's type and rate travel together in a ScoredCandidate as this listener's
        // request; neither value is checked here.
        ScoredCandidate scoredCandidate = new ScoredCandidate(this.type, this.rate);
        return manager.sensorProvider.add(this.listener, scoredCandidate);
    }
}
