// Stand-in for fenronor.positioning.internal.SensorHub, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.userstate.StateModel;

public interface SensorHub {
    void onStateUpdate(StateModel model, Object... params);
}
