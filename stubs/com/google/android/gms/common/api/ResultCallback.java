// Stand-in for Google Play services (play-services-basement ResultCallback), as the fenronor SDK files call it.
// The served AARs need the Google Play services app on the device, which no machine here has.
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
