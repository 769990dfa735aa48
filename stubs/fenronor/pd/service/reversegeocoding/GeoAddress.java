// Stand-in for fenronor.pd.service.reversegeocoding.GeoAddress, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

public class GeoAddress implements Serializable {
    public String featureName;
    public String thoroughfare;
    public String subLocality;
    public String locality;
    public String adminArea;
    public String postalCode;
    public String countryCode;
    public String countryName;

    public GeoAddress() {
    }

    public GeoAddress(String shortRoute, String shortStreetNumber, String shortCity, String shortNeighborhood,
            String shortLocality, String shortAreaLevel, String shortCountry, String longRoute, String longStreetNumber,
            String longCity, String longNeighborhood, String longLocality, String longAreaLevel, String longCountry,
            GeoLocation location) {
    }
}
