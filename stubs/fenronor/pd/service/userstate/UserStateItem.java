// Stand-in for fenronor.pd.service.userstate.UserStateItem, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

public class UserStateItem {
    public StateModel model;
    public StateModel stateModel;
    public UserStateStatus status;

    public UserStateItem(StateModel model, UserStateStatus status) {
    }

    public UserStateCategory getCategory() {
        return null;
    }
}
