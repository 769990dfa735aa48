// Stand-in for Google Play services (play-services-location ActivityRecognition), as the fenronor SDK files
// call it. The served AARs need the Google Play services app, which no machine here has, and without it
// nothing recognizes activities: requests succeed and no update is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Entry point of the activity recognition API.
 */
public final class ActivityRecognition {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi() {
        @Override
        public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                PendingIntent callbackIntent) {
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }

        @Override
        public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    };

    private ActivityRecognition() {
    }
}
