// Stand-in for fenronor.pd.service.userstate.CurrentUserState, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateData;
import java.util.HashMap;
import java.util.Map;

public class CurrentUserState {
    public final Map<StateModel, UserStateData> states = new HashMap<StateModel, UserStateData>();
}
