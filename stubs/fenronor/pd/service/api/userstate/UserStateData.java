// Stand-in for fenronor.pd.service.api.userstate.UserStateData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate;

public class UserStateData {

    public float getConfidenceLevel() {
        return 0;
    }

    public UserStateStatus getUserStateStatus() {
        return null;
    }
}
