// Stand-in for Google Play services maps (play-services-maps OnMapReadyCallback). The served AAR needs the
// Google Play services app on the device, which no machine here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
