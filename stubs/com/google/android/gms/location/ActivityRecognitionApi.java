// Stand-in for Google Play services (play-services-location ActivityRecognitionApi), as the fenronor SDK
// files call it. The served AARs need the Google Play services app, which no machine here has, and without it
// nothing recognizes activities: requests are accepted and no update ever comes.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Requests and removes activity updates delivered to a PendingIntent.
 */
public interface ActivityRecognitionApi {

    PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
            PendingIntent callbackIntent);

    PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
