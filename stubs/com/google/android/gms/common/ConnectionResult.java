// Stand-in for Google Play services (play-services-basement ConnectionResult). The served AARs need the
// Google Play services app on the device, which no machine here has, so the app builds against this instead.
package com.google.android.gms.common;

/**
 * The outcome of a connection attempt. The stand-in client always connects, so this is only handed
 * to OnConnectionFailedListener by code that builds one itself.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
