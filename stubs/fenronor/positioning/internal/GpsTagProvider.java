// Stand-in for fenronor.positioning.internal.GpsTagProvider, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class GpsTagProvider implements LocationSource2 {

    public GpsTagProvider(Context context, LocationManager locationManager, ListenerHolder<LocationListener> listeners) {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean start(Candidate2 request) {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }
}
