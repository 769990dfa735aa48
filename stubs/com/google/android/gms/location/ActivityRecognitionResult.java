// Stand-in for Google Play services (play-services-location ActivityRecognitionResult), as the fenronor SDK
// files call it. The served AARs need the Google Play services app, which no machine here has.
package com.google.android.gms.location;

import android.content.Intent;

/**
 * The confidences of one activity update, by activity type.
 */
public class ActivityRecognitionResult {

    /** Extra an update intent would carry the confidences under (an int array). */
    public static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCES";

    private final int[] confidences;

    public ActivityRecognitionResult(int[] confidences) {
        this.confidences = confidences;
    }

    /** The result in an update intent, or null if the intent holds none (as with Play services). */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CONFIDENCES)) {
            return null;
        }
        return new ActivityRecognitionResult(intent.getIntArrayExtra(EXTRA_CONFIDENCES));
    }

    public int getActivityConfidence(int activityType) {
        return activityType >= 0 && activityType < confidences.length ? confidences[activityType] : 0;
    }
}
