// Stand-in for fenronor.positioning.internal.LabelSetting, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.accelerometerlabeling.Label;

public interface LabelSetting {
    boolean isLabelEnabled(Label label);
}
