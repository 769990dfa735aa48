// Stand-in for fenronor.pd.service.api.userprofile.UserProperty, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userprofile;

public class UserProperty {
    public float getConfidence() {
        return 0;
    }
}
