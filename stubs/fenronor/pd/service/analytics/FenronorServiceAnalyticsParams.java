// Stand-in for fenronor.pd.service.analytics.FenronorServiceAnalyticsParams, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.analytics;

import java.util.HashMap;
import java.util.Map;

public enum FenronorServiceAnalyticsParams {
    ACTIVITY_ASLEEP, ACTIVITY_CYCLING, ACTIVITY_DRIVING, ACTIVITY_RUNNING, ACTIVITY_WALKING, DISPLACEMENT_WITH_HINT,
    LARGE_DISPLACEMENT, MANY_STEPS, MOTION_TIMEOUT, MOTION_WHILE_SETTLING, MOTION_WITH_HINT, STEPS_DETECTION_DISABLED,
    STEPS_DETECTION_ENABLED, STEPS_OVERRIDE, UPDATE_REQUESTED;

    public AnalyticsType type;
    public String key;
    public final Map<String, Boolean> booleanValues = new HashMap<String, Boolean>();
    public final Map<String, Integer> intValues = new HashMap<String, Integer>();
}
