// Stand-in for fenronor.positioning.internal.ReportKeys, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class ReportKeys {
    public static String KEY_LATITUDE;
    public static String KEY_LONGITUDE;
    public static String KEY_ROTATION_DEGREES;
}
