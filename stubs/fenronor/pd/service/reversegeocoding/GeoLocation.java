// Stand-in for fenronor.pd.service.reversegeocoding.GeoLocation, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

public class GeoLocation implements Serializable {

    public GeoLocation(double latitude, double longitude) {
    }
}
