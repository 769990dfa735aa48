// Stand-in for fenronor.positioning.internal.LocationProvider, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.Location;

import fenronor.pd.service.api.common.Point;

public interface LocationProvider {
    Location getLastLocation();

    Point getHome();

    Point getOffice();
}
