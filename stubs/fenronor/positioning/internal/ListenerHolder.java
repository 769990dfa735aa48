// Stand-in for fenronor.positioning.internal.ListenerHolder, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.ArrayList;
import java.util.List;

public class ListenerHolder<T> {
    public final Config config;
    public final List<T> listeners = new ArrayList<T>();

    public ListenerHolder(Config config) {
        this.config = config;
    }

    public T getListener() {
        return null;
    }

    public T get() {
        return null;
    }

    public void add(T listener) {
    }

    public boolean removeAndCheckEmpty(T listener) {
        return false;
    }

    public int size() {
        return 0;
    }
}
