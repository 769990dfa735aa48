/*
 * Triggered by fused location updates or by retries, this worker decides whether a new route query
 * is needed and hands it to YoursRouteProvider, which publishes the result. Nothing happens
 * without a parking location. A repeat query is skipped when the previous result already covers
 * the same start and target.
 */
package de.zalsarix.parknow.service.route;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderApi;

import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.tool.LocationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service determines the distance from the current
 * location to the parking location.
 */
public class RouteService extends IntentService {

    private final Logger log = LoggerFactory.getLogger(RouteService.class);

    public RouteService() {
        super("Route Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ServiceHub serviceHub = ServiceHub.getInstance(getApplicationContext());
        ParkingLocation parkingLocation = serviceHub.getParkingLocation();
        if(parkingLocation == null) {
            return;
        }

        Location current = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        // Intents without a location extra come from retries. They reuse the stored start only
        // while its distance is still null, which marks a failed last query.
        if(current == null) {
            final CurrentLocation actualRoute = serviceHub.getCurrentLocation();
            if(actualRoute == null) {
                return;
            }
            if(actualRoute.getDistance() == null) {
                current = actualRoute.getLocation();
            } else {
                return;
            }
        }

        Location parking = parkingLocation.getLocation();

        CurrentLocation previousCurrentLocation = serviceHub.getCurrentLocation();
        // Only a previous result with a duration counts here, so a failed query is re-run even for
        // an unchanged position.
        if(previousCurrentLocation != null && previousCurrentLocation.getDuration() != null) {
            if(LocationUtil.isEqualLatLon(previousCurrentLocation.getLocation(), current)
                    && LocationUtil.isEqualLatLon(previousCurrentLocation.getLocationTo(), parking)) {
                log.debug("New current location is same as existing one. No routing query necessary!");
                return;
            }
        }

        log.debug("Route Service new location: " + current);

        // A fresh object is built for each query rather than the stored one being modified.
        CurrentLocation currentLocation = new CurrentLocation();
        currentLocation.setLocation(current);
        currentLocation.setLocationTo(parking);

        RouteProvider provider = new YoursRouteProvider();
        provider.getRoute(getApplicationContext(), currentLocation);

    }

}
