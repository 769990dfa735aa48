// Stand-in for fenronor.positioning.internal.ProviderServices, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;

public class ProviderServices {
    public final Context context;
    public final LocationManager locationManager;
    public final LocationProviderManager manager;
    public final SensorManager sensorManager;
    public final Config config;

    public ProviderServices(Context context, LocationManager locationManager, LocationProviderManager manager,
            SensorManager sensorManager, Config config) {
        this.context = context;
        this.locationManager = locationManager;
        this.manager = manager;
        this.sensorManager = sensorManager;
        this.config = config;
    }
}
