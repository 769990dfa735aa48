// Stand-in for fenronor.positioning.internal.HttpPoster, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.Map;

public class HttpPoster {
    public void execute(Map<String, String> params, String url, int timeoutMillis, Object callback) {
    }
}
