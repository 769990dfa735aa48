// Stand-in for fenronor.pd.service.userstate.LocationStateModel, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;

public class LocationStateModel extends StateModel {
    public UserStateLocationType locationType;
    public UserStateLocationType location;
    public float value;

    public LocationStateModel(long timestamp, float confidence, UserStateLocationType locationType) {
    }
}
