// Stand-in for fenronor.positioning.internal.RequestHelper, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class RequestHelper {
    public static String deviceId;

    public static String fetchConcatWithTimeout(String first, String second, int timeoutMillis) {
        return null;
    }
}
