// Stand-in for Google Play services (play-services-location LocationListener). The served AARs need the
// Google Play services app on the device, which no machine here has, so the app builds against this instead.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes requested through FusedLocationProviderApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
