// Stand-in for fenronor.pd.service.api.common.Point, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.common;

import java.io.Serializable;

public class Point implements Serializable {
    public double Lat;
    public double Long;

    public Point(double lat, double lon) {
    }

    public double getLat() {
        return 0;
    }

    public double getLon() {
        return 0;
    }
}
