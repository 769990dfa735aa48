// Stand-in for fenronor.positioning.internal.SensorWrapper, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.hardware.SensorEventListener;

public class SensorWrapper extends ListenerHolder<SensorEventListener> {

    public SensorWrapper(Config config) {
        super(config);
    }
}
