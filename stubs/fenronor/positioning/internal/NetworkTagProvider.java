// Stand-in for fenronor.positioning.internal.NetworkTagProvider, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; like GpsLocationProvider, whose no-op members it takes, it does no work.
package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class NetworkTagProvider extends GpsLocationProvider {

    public NetworkTagProvider(Context context, LocationManager locationManager, ListenerHolder<LocationListener> listeners) {
        super(context, locationManager, listeners);
    }
}
