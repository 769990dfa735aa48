// Stand-in for fenronor.positioning.internal.ConfigEntry2, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

public interface ConfigEntry2 {
    String getId();

    void setId(String id);

    String getName();

    ConfigStatus getStatus();

    void setStatus(ConfigStatus status);
}
