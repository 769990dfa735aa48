package de.zalsarix.parknow.service.route;

import android.content.Context;

import de.zalsarix.parknow.service.CurrentLocation;

/**
 * A route provider.
 */
public interface RouteProvider {

    /**
     * Adds distance and duration to the current location.
     *
     * @param context the context.
     * @param currentLocation the current location.
     */
    public void getRoute(Context context, CurrentLocation currentLocation);
}
