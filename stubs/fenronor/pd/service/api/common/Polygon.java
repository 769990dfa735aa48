// Stand-in for fenronor.pd.service.api.common.Polygon, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.common;

import java.util.List;

public class Polygon {

    public static PolygonBuilder Builder() {
        return new PolygonBuilder();
    }

    public boolean contains(Point point) {
        return false;
    }

    /** Builds a polygon from its vertices. */
    public static class PolygonBuilder {
        public PolygonBuilder addVerticesArray(List<Point> vertices) {
            return this;
        }

        public PolygonBuilder close() {
            return this;
        }

        public Polygon build() {
            return new Polygon();
        }
    }
}
