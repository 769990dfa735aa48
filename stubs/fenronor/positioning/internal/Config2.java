// Stand-in for fenronor.positioning.internal.Config2, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.Location;

import fenronor.pd.service.api.common.Point;

public class Config2 implements LocationProvider {

    @Override
    public Location getLastLocation() {
        return null;
    }

    @Override
    public Point getHome() {
        return null;
    }

    @Override
    public Point getOffice() {
        return null;
    }

    public Point getManualLocation() {
        return null;
    }

    public Point getOptimalLocation() {
        return null;
    }

    public boolean hasHomeBeacon() {
        return false;
    }

    public boolean hasHomeWifi() {
        return false;
    }

    public boolean isUploadEnabled() {
        return false;
    }

    public boolean useAudioAttributes() {
        return false;
    }

    public boolean useWifiAttributes() {
        return false;
    }

    public boolean noStationaryAttributes() {
        return false;
    }

    public float speedAttributes() {
        return 0;
    }
}
