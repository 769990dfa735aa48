/*
 * Starts a walking-time lookup for a location: it first hands the location to ServiceHub's route
 * event, then asks a new FenronorAdapter for the walking time between the location's start and
 * target points. Nothing is returned here.
 */
package de.zalsarix.parknow.service.route.fenronor;

import android.content.Context;

import de.zalsarix.parknow.service.FenronorAdapter;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.service.route.RouteProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenronorRouteProvider implements RouteProvider {

    private final Logger log = LoggerFactory.getLogger(FenronorRouteProvider.class);

    @Override
    public void getRoute(Context context, CurrentLocation currentLocation) {

        // Start route event in the event tracker
        ServiceHub.getInstance(context).updateRouteEvent(context, currentLocation);

        // Only the adapter gets the application context, which outlives the calling component.
        context = context.getApplicationContext();

        log.debug("Sending request for walking time to Fenronor.");

        FenronorAdapter adapter = new FenronorAdapter();
        adapter.requestWalkingTime(context, currentLocation.getLocation(), currentLocation.getLocationTo());
    }
}
