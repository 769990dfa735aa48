// Stand-in for Google Play services (play-services-basement Status), as the fenronor SDK files call it.
// The served AARs need the Google Play services app on the device, which no machine here has.
package com.google.android.gms.common.api;

/**
 * A status code as a Result; 0 is success.
 */
public final class Status implements Result {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
