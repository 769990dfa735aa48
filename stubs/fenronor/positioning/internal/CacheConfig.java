// Stand-in for fenronor.positioning.internal.CacheConfig, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.metastate.MetaStateEvent;

public interface CacheConfig {
    void onStateChanged(MetaStateHandler state, MetaStateEvent event);
}
