// Stand-in for fenronor.pd.service.userprofile.attributes.BaseAttribute, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.attributes;

import fenronor.pd.service.api.userprofile.UserProperty;
import fenronor.positioning.internal.ConfigRegistry;
import fenronor.positioning.internal.EventDispatcher;
import fenronor.positioning.internal.InstalledAppsReporter;
import java.util.ArrayList;
import java.util.List;

public class BaseAttribute {
    public ConfigRegistry registry;
    public EventDispatcher dispatcher;
    public InstalledAppsReporter database;
    public int refCount;
    public final List<String> values = new ArrayList<String>();

    public BaseAttribute(String name, ConfigRegistry registry, EventDispatcher dispatcher,
            InstalledAppsReporter database, boolean persistent) {
    }

    public UserProperty update(Object... args) {
        return null;
    }

    public UserProperty getProperty() {
        return null;
    }

    public void reset() {
    }
}
