// Stand-in for fenronor.pd.service.userprofile.attributes.AgeAttribute, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.attributes;

import fenronor.positioning.internal.ConfigRegistry;
import fenronor.positioning.internal.EventDispatcher;
import fenronor.positioning.internal.InstalledAppsReporter;

public class AgeAttribute extends BaseAttribute {

    public AgeAttribute(String name, ConfigRegistry registry, EventDispatcher dispatcher, InstalledAppsReporter database) {
        super(name, registry, dispatcher, database, false);
    }
}
