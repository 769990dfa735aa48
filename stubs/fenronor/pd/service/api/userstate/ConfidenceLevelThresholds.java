// Stand-in for fenronor.pd.service.api.userstate.ConfidenceLevelThresholds, a type of the fenronor SDK that is not
// in this source tree. Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate;

public class ConfidenceLevelThresholds {

    public ConfidenceLevelThresholds(float enterConfidence, float exitConfidence) {
    }

    public float getEnterConfidence() {
        return 0;
    }

    public float getExitConfidence() {
        return 0;
    }
}
