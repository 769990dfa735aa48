// Stand-in for fenronor.pd.service.userprofile.config.poi.PoiPeriod, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.config.poi;

public class PoiPeriod {

    public static PoiPeriod fromString(String text) {
        return null;
    }
}
