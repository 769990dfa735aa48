// Stand-in for Google Play services (play-services-maps LocationSource). The served AARs need the Google
// Play services app on the device, which no machine here has, so the app builds against this instead.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * A source of the user's location for the map's my-location layer.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
