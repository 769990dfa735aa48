// Stand-in for Google Play services (play-services-basement PendingResult), as the fenronor SDK files call it.
// The served AARs need the Google Play services app on the device, which no machine here has.
package com.google.android.gms.common.api;

/**
 * A result that is already known: a callback set on it gets the result at once.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
