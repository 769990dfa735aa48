// Stand-in for Google Play services maps (play-services-maps Marker). The served AAR needs the Google Play
// services app on the device, which no machine here has.
package com.google.android.gms.maps.model;

/**
 * A marker the map keeps and draws. Changes are reported to the map so it redraws.
 */
public final class Marker {

    private final Runnable onChange;
    private LatLng position;
    private final String title;
    private boolean removed;

    /**
     * Made by the map's addMarker; onChange tells the map to redraw.
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.title = options.title;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
