// Stand-in for fenronor.pd.service.userprofile.attributes.gender.GenderAttribute, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.attributes.gender;

import fenronor.pd.service.userprofile.attributes.BaseAttribute;
import fenronor.positioning.internal.ConfigRegistry;
import fenronor.positioning.internal.EventDispatcher;
import fenronor.positioning.internal.InstalledAppsReporter;

public class GenderAttribute extends BaseAttribute {

    public GenderAttribute(String name, ConfigRegistry registry, EventDispatcher dispatcher, InstalledAppsReporter database) {
        super(name, registry, dispatcher, database, false);
    }
}
