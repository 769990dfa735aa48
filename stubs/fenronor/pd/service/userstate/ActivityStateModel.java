// Stand-in for fenronor.pd.service.userstate.ActivityStateModel, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

public class ActivityStateModel extends StateModel {
    public UserStateActivityType activityType;
    public UserStateActivityType activity;
    public float value;

    public ActivityStateModel(long timestamp, float confidence, UserStateActivityType activityType) {
    }
}
