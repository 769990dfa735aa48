// Stand-in for fenronor.positioning.internal.OrientationWrapper, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.hardware.SensorEventListener;

public class OrientationWrapper extends ListenerHolder<SensorEventListener> {

    public OrientationWrapper(Config config) {
        super(config);
    }
}
