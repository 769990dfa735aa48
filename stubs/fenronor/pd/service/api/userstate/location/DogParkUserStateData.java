// Stand-in for fenronor.pd.service.api.userstate.location.DogParkUserStateData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;

public class DogParkUserStateData extends UserStateData {

    public DogParkUserStateData(UserStateStatus status, long timestamp, float confidence, double latitude, double longitude,
            String name, String tags, boolean special) {
    }
}
