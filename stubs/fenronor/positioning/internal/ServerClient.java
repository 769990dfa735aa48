// Stand-in for fenronor.positioning.internal.ServerClient, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.Map;

public class ServerClient {
    public static String proxyUrl;

    public static void postFormAsync(String url, Map<String, String> form) {
    }
}
