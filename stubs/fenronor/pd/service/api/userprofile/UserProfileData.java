// Stand-in for fenronor.pd.service.api.userprofile.UserProfileData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userprofile;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfileData implements Serializable {

    public UserProfileData(ArrayList<UserProperty> properties) {
    }
}
