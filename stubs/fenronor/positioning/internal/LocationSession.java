// Stand-in for fenronor.positioning.internal.LocationSession, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.Location;

public class LocationSession {
    public final Status status = new Status();

    public Location getCheckpointLocation() {
        return null;
    }

    public Location getLatestLocation() {
        return null;
    }

    public Location getReferenceLocation() {
        return null;
    }

    public Location getResultLocation() {
        return null;
    }

    public Location getStartLocation() {
        return null;
    }

    public long getStartTime() {
        return 0;
    }

    public String getType() {
        return null;
    }

    public boolean hasLocations() {
        return false;
    }

    public boolean isMovementDetected() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isTimeoutEnabled() {
        return false;
    }

    public void setCheckpointLocation(Location location) {
    }

    public void setReferenceLocation(Location location) {
    }

    public void setStopReason(int reason) {
    }

    public void start(String type, boolean timeoutEnabled, boolean movementCheck) {
    }

    public void stop() {
    }

    public static LocationSession getInstance() {
        return null;
    }

    /** State flags of the current session. */
    public static class Status {
        public boolean active;
        public boolean aborted;
    }
}
