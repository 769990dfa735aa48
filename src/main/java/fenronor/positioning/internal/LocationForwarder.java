/*
 * Relays location callbacks to registered listeners, storing each new fix and its receipt time
 * into the SensorType.a sample, the same entry GpsLocationForwarder writes, so whichever forwarder
 * fires last sets the stored fix. Provider and status callbacks are passed through without
 * touching the config.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.sensors.SensorType;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationForwarder extends ListenerHolder<LocationListener> implements LocationListener
{
    private final LocationListener self = this;;

    public LocationForwarder(Config config) {
        super(config);
    }

    @Override
    public final LocationListener getListener() {
        return this.self;
    }

    @Override
    public final void onLocationChanged(Location location) {
        LocationSample sample = (LocationSample)this.config.samples.get(SensorType.a);
        // The time recorded is when the callback ran, from System.currentTimeMillis, not the fix
        // time inside the Location.
        sample.timestamp = System.currentTimeMillis();
        // The sample keeps a reference to the callback's Location object; nothing is copied.
        sample.location = location;
        for (LocationListener listener : this.listeners) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        for (LocationListener listener : this.listeners) {
            listener.onProviderDisabled(provider);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        for (LocationListener listener : this.listeners) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationListener listener : this.listeners) {
            listener.onStatusChanged(provider, status, extras);
        }
    }
}
