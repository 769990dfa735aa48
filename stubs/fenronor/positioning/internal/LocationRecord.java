// Stand-in for fenronor.positioning.internal.LocationRecord, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class LocationRecord {
    public int id;
    public int count;
    public String type;
    public String tag;
    public String title;
    public String description;
    public CellObservation cell;
}
