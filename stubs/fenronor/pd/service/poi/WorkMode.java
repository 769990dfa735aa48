// Stand-in for fenronor.pd.service.poi.WorkMode, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.poi;

public enum WorkMode {
    b, e
}
