package fenronor.positioning.internal;

import android.location.Location;

/**
 * Checks whether a location differs enough from the previously given one.
 */
public final class LocationChangeFilter {
    // last location passed in
    private Location lastLocation;

    /**
     * Checks the new location against the last one and remembers it.
     * @param location the new location
     * @return true if there was no last location, it is more than 10 seconds older,
     * or the new location is more than 3 metres away; false otherwise
     */
    public final boolean hasMovedSignificantly(Location location) {
        try {
            if (lastLocation == null) {
                return true;
            } else if (location.getTime() - lastLocation.getTime() > 10000) {
                return true;
            } else {
                return lastLocation.distanceTo(location) > 3;
            }
        } finally {
            this.lastLocation = location;
        }
    }
}
