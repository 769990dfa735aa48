/*
 * Serves confidence thresholds per activity and location type from the configuration read through
 * a StateSource at construction. Lookups fall back from the exact type to the ALL entry and then
 * to a built-in default, while the has checks report only configured entries.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.util.Map;

public final class ConfidenceThresholdProvider implements StateSink {

    private StateSource storage;
    /**
     * Used when neither the exact type nor ALL is configured; it is the last step of both getters
     * and is never reported by the has checks.
     */
    private final ConfidenceLevelThresholds defaultThresholds = new ConfidenceLevelThresholds(0.8f, 0.3f);

    /**
     * Use this to keep preferences for "Activity" type detection confidence.
     */
    public Map<UserStateActivityType, ConfidenceLevelThresholds> activityThresholds;

    /**
     * Use this to keep preferences for "Location" type detection confidence.
     */
    public Map<UserStateLocationType, ConfidenceLevelThresholds> locationThresholds;


    public ConfidenceThresholdProvider(StateSource storage) {
        this.storage = storage;
        // The config is fetched once here; afterwards the getters read only these two maps.
        UserStateConfig config = this.storage.getConfig();
        activityThresholds = config.getActivityConfig();
        locationThresholds = config.getLocationConfig();
    }

    @Override
    public ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType type) {
        // For example, if WALKING has no entry but ALL does, WALKING gets ALL's thresholds; if
        // neither exists, the result is defaultThresholds, so this never returns null.
        ConfidenceLevelThresholds thresholds = activityThresholds.get(type);
        if(thresholds == null) {
            thresholds = activityThresholds.get(UserStateActivityType.ALL);
            if(thresholds == null) thresholds = defaultThresholds;
        }

        return thresholds;
    }

    @Override
    public ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType type) {
        ConfidenceLevelThresholds thresholds = locationThresholds.get(type);
        if(thresholds == null) {
            thresholds = locationThresholds.get(UserStateLocationType.ALL);
            if(thresholds == null) thresholds = defaultThresholds;
        }

        return thresholds;
    }

    @Override
    public boolean hasActivityThresholds(UserStateActivityType type) {
        boolean contains = activityThresholds.get(type) != null;
        return contains? contains : activityThresholds.get(UserStateActivityType.ALL) != null;
    }

    @Override
    public boolean hasLocationThresholds(UserStateLocationType type) {
        boolean contains = locationThresholds.get(type) != null;
        return contains? contains : locationThresholds.get(UserStateLocationType.ALL) != null;
    }
}
