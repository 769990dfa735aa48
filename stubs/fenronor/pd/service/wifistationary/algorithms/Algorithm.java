// Stand-in for fenronor.pd.service.wifistationary.algorithms.Algorithm, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.wifistationary.algorithms;

public enum Algorithm {
    MEDIAN_PRIMARY, MEDIAN_SECONDARY, WINSORIZED_MEAN_PRIMARY, WINSORIZED_MEAN_SECONDARY, JSON_PRIMARY, JSON_SECONDARY,
    SUMMARY_PRIMARY, SUMMARY_SECONDARY;

    public static Algorithm fromId(int id) {
        return null;
    }
}
