// Stand-in for fenronor.positioning.internal.MetaStateListener, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public interface MetaStateListener {
    void handleEvent(MetaStateEvent event, Object... args);

    MetaState getState();

    default boolean isConfirmed() {
        return false;
    }
}
