// Stand-in for fenronor.pd.service.api.poi.POI, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.poi;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;
import java.io.Serializable;

public class POI implements Serializable {

    public POI(long id, String name, String type, String tag, String value, String tags, Polygon polygon, Point center,
            boolean special, int priority) {
    }

    public long getId() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getTag() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public String getTags() {
        return null;
    }

    public Polygon getPolygon() {
        return null;
    }

    public boolean isSpecial() {
        return false;
    }

    public boolean isEmptyPoi() {
        return false;
    }
}
