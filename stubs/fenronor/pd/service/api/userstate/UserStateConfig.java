// Stand-in for fenronor.pd.service.api.userstate.UserStateConfig, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import java.util.Map;

public class UserStateConfig {
    public Map<UserStateActivityType,ConfidenceLevelThresholds> getActivityConfig() {
        return null;
    }
    public Map<UserStateLocationType,ConfidenceLevelThresholds> getLocationConfig() {
        return null;
    }
}
