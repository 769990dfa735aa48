// Stand-in for fenronor.positioning.internal.WalkingState, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.api.metastate.MetaState;

public class WalkingState extends MetaStateHandler {

    public WalkingState(CacheConfig owner, Config2 helper, AlarmScheduler alarm, MetaStateFactory manager,
            MetaState initialState, long duration) {
        super(owner, helper, alarm, manager, initialState, duration);
    }
}
