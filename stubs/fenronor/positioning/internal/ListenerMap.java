// Stand-in for fenronor.positioning.internal.ListenerMap, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerMap<K, V> {
    public final Map<K, List<V>> map = new HashMap<K, List<V>>();
}
