// Stand-in for Google Play services maps (play-services-maps CameraUpdate). The served AAR needs the Google
// Play services app on the device, which no machine here has.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the new centre and zoom level.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
