// Stand-in for fenronor.positioning.internal.AttributeConfig, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

public class AttributeConfig {
    public String getAttributeName() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public ConfigStatus getStatus() {
        return null;
    }
}
