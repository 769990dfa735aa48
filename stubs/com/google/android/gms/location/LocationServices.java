// Stand-in for Google Play services (play-services-location LocationServices). The served AARs need the
// Google Play services app on the device, which no machine here has, so the app builds against this instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location API: add API to a GoogleApiClient, then use FusedLocationApi.
 */
public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
