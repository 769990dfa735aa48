// Stand-in for fenronor.positioning.internal.LocationSink, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.Location;

public interface LocationSink {
    void handleLocation(Location location);
}
