// Stand-in for Google Play services maps (play-services-maps MarkerOptions). The served AAR needs the Google
// Play services app on the device, which no machine here has.
package com.google.android.gms.maps.model;

/**
 * Position and title of a marker to add to the map.
 */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
