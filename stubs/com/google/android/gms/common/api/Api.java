// Stand-in for Google Play services (play-services-base Api). The served AARs need the Google Play services
// app on the device, which no machine here has, so the app builds against this instead.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with (for example LocationServices.API).
 *
 * @param <O> the options type of the API (unused by the stand-in)
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Options an API may take when added to a client.
     */
    public interface ApiOptions {
        /**
         * For APIs that take no options.
         */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
