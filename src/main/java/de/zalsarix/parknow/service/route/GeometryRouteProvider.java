/*
 * Estimates distance and walking time without any network query, from the straight-line distance
 * between the current location and its target. It writes both onto the CurrentLocation and raises
 * a route event through ServiceHub when the target is still the parking location.
 */
package de.zalsarix.parknow.service.route;

import android.content.Context;
import android.location.Location;

import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;

/**
 * Route provider that takes simple geometry route calculation
 * between two points.<br/>
 *
 * It is not really precise but it needs no network query.
 */
public class GeometryRouteProvider implements RouteProvider {

    @Override
    public void getRoute(Context context, CurrentLocation currentLocation) {
        Location locationTo = currentLocation.getLocationTo();
        // Result in seconds
        RouteInfo routeInfo = getRouteInfo(currentLocation.getLocation(), locationTo);
        if(routeInfo != null) {
            currentLocation.setDistance(routeInfo.getDistance());
            // RouteInfo carries seconds while CurrentLocation takes milliseconds, so 720 s becomes
            // 720000.
            currentLocation.setDuration(routeInfo.getDuration() * 1000);
        }
        ServiceHub serviceHub = ServiceHub.getInstance(context.getApplicationContext());
        final ParkingLocation parkingLocation = serviceHub.getParkingLocation();
        if(parkingLocation != null) {
            // Coordinates are compared by exact bit pattern, so any drift in the parking position
            // suppresses the event even though the fields above are already set.
            if(Double.doubleToLongBits(locationTo.getLatitude()) == Double.doubleToLongBits(parkingLocation.getLatitude())
                    && Double.doubleToLongBits(locationTo.getLongitude()) == Double.doubleToLongBits(parkingLocation.getLongitude())) {
                serviceHub.updateRouteEvent(context.getApplicationContext(), currentLocation);
            }
        }
    }

    private RouteInfo getRouteInfo(Location from, Location to) {
        float distance = from.distanceTo(to);
        // Duration is 0.72 s per metre, rounded: 1000 m gives 720 s.
        Long duration = Math.round(distance * 0.72);
        RouteInfo routeInfo = new RouteInfo();
        routeInfo.setDistance((long) distance);
        routeInfo.setDuration(duration);
        return routeInfo;
    }

}
