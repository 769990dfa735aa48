// Stand-in for fenronor.positioning.internal.StateSink, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

public interface StateSink {
    ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType type);

    ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType type);

    boolean hasActivityThresholds(UserStateActivityType type);

    boolean hasLocationThresholds(UserStateLocationType type);
}
