// Stand-in for fenronor.pd.service.activityclassification.IActivityClassification, a type of the fenronor SDK
// that is not in this source tree. Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.activityclassification;

import android.util.Pair;

import java.util.List;

public interface IActivityClassification {
    int start(ActivityListener listener);

    String describeState();

    String describeActivity();

    String describeActivityValues();

    String describeProbabilities();

    enum Activity {
        NONE, CLASS_0, CLASS_1, CLASS_2, CLASS_3, CLASS_4
    }

    interface ActivityListener {
        void onActivitiesChanged(List<Pair<Activity, Double>> activities);
    }
}
