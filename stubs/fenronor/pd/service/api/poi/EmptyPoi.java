// Stand-in for fenronor.pd.service.api.poi.EmptyPoi, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.poi;

public class EmptyPoi extends POI {

    public EmptyPoi() {
        super(0, null, null, null, null, null, null, null, false, 0);
    }
}
