// Stand-in for fenronor.positioning.internal.ParcelConverter, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.StateModel;

import java.util.ArrayList;

public interface ParcelConverter {
    CurrentUserState getCurrentState();

    ArrayList<UserStateData> getAllStates();

    UserStateData getState(StateModel model);
}
