// Stand-in for fenronor.positioning.internal.PlaceCluster, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.List;

public class PlaceCluster {
    public int id;
    public int count;
    public int sampleCount;
    public double latitude;
    public double longitude;
    public List<String> tags;

    public PlaceCluster(int id, List<String> tags) {
    }
}
