// Stand-in for fenronor.pd.service.api.metastate.MetaStateData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.metastate;

import java.io.Serializable;

public class MetaStateData implements Serializable {

    public MetaStateData(MetaState state, long startTime, long endTime, boolean active) {
    }

    public MetaState getMetaState() {
        return null;
    }
}
