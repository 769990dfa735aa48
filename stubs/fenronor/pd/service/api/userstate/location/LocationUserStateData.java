// Stand-in for fenronor.pd.service.api.userstate.location.LocationUserStateData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

public interface LocationUserStateData {
    UserStateLocationType getType();

    UserStateStatus getUserStateStatus();
}
