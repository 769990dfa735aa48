// Stand-in for fenronor.positioning.internal.LocationRelay, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.LocationListener;

public class LocationRelay extends ListenerHolder<LocationListener> {

    public LocationRelay(Config config) {
        super(config);
    }
}
