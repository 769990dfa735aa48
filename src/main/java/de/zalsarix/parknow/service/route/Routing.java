package de.zalsarix.parknow.service.route;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ServiceHub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates the routing and ensures that actual distance and traveltimes
 * are kept up to date.
 **/
public class Routing {

    private final Logger log = LoggerFactory.getLogger(Routing.class);

    // Cycletime intervals
    private static final long INTERVAL_SHORT = 7 * 60 * 1000;
    /**
     * Both intervals are in milliseconds, the unit LocationRequest expects.
     */
    private static final long INTERVAL_LONG = 10 * 60 * 1000;

    // Minimum displacement for location requests (20m)
    private static final float MIN_DISPLACEMENT = 20;
    // If traveltime is at most this many seconds then use the short interval
    private static final long TRAVELTIME_SECONDS_FOR_SHORT_INTERVAL = 7 * 60  + 30;

    // google api
    private GoogleApiClient googleApiClient;
    // Location listener
    private RouteLocationListener locationListener;
    // pending intent
    private PendingIntent locationPendingIntent;
    // Current time interval
    private long currentInterval = INTERVAL_SHORT;

    /**
     * Starts the service.
     *
     * @param context the context
     */
    public void startService(Context context) {
        log.debug("Starting routing service...");

        // The client and listener are built once and reused until stopService clears them.
        if (googleApiClient == null) {
            locationListener = new RouteLocationListener();
            // Create the GoogleApiClient object
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(locationListener)
                    .addOnConnectionFailedListener(locationListener)
                    .build();

            locationListener.setGoogleApiClient(googleApiClient);
        }

        Intent service = new Intent(context, RouteService.class);
        // This uses the same component and request code 1 as the retry alarm in
        // YoursRouteProvider, so both resolve to the same PendingIntent.
        locationPendingIntent = PendingIntent.getService(context, 1, service, 0);
        // The intent must be set before connecting, because onConnected uses it to request
        // updates.
        locationListener.setPendingIntent(locationPendingIntent);

        // Once connected, onConnected will not fire again, so the request is sent directly. While
        // connecting, onConnected will send it, and connect() is not called twice.
        if (googleApiClient.isConnected()) {
            // If already connected then send a new request
            locationListener.updateRequest(INTERVAL_SHORT, INTERVAL_SHORT);
        } else if(!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
        log.debug("Routing service has been started.");
    }

    /**
     * Informs the routing service about the current traveltime
     * to provide an optimal distance query interval.
     *
     * @param timeInSeconds the current traveltime.
     */
    public void updateCurrentTraveltime(long timeInSeconds) {
        // Before a connection, interval changes are ignored; onConnected always starts with
        // INTERVAL_SHORT.
        if(googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }

        long oldInterval = currentInterval;
        // The threshold is 450 s: a travel time of 450 picks the short interval, and 451 picks the
        // long one.
        if(timeInSeconds <= TRAVELTIME_SECONDS_FOR_SHORT_INTERVAL) {
            currentInterval = INTERVAL_SHORT;
        } else {
            currentInterval = INTERVAL_LONG;
        }

        log.debug("TimeInSeconds: " + timeInSeconds + "  OldInterval: "+oldInterval + "  NewInterval: " + currentInterval );

        // A request with the same PendingIntent replaces the previous one, so it is re-sent only
        // when the interval differs from the one last requested.
        if(locationListener.requestedInterval != currentInterval) {
            locationListener.updateRequest(currentInterval, currentInterval);
        }
    }

    /**
     * Stops the service.
     */
    public void stopService() {
        // A non-null pending intent marks a started service. Stopping twice, or before starting,
        // does nothing.
        if(locationPendingIntent != null) {
            // removeLocationUpdates needs a connected client.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationPendingIntent);
            }

            googleApiClient.disconnect();
            // Cleared so that the next startService builds a fresh client.
            googleApiClient = null;
            locationPendingIntent = null;
            locationListener = null;

            log.debug("Routing service has been stopped.");
        }
    }

    /**
     * Checks if the distance query for the current
     * location has failed and tries to recover this.
     *
     * @param context the context.
     */
    public static void tryUpdateRouteIfPreviousFailed(Context context) {
        ServiceHub serviceHub = ServiceHub.getInstance(context);
        CurrentLocation currentLocation = serviceHub.getCurrentLocation();
        if(currentLocation == null) {
            return;
        }
        // A null distance means the last query failed. RouteService is started without a location
        // extra so that it reuses the stored one.
        if(currentLocation.getDistance() == null) {
            // Distance was not received previously... try again
            if(serviceHub.isParking() && serviceHub.getParkingLocation() != null) {
                Intent serviceHandler = new Intent(context, RouteService.class);
                context.startService(serviceHandler);
            }
        }
    }

    /**
     * Requests location updates that fire RouteService.class once connected.
     */
    private static class RouteLocationListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private final Logger log = LoggerFactory.getLogger(RouteLocationListener.class);

        private GoogleApiClient googleApiClient;
        private PendingIntent locationPendingIntent;
        // Interval of the last request sent
        private long requestedInterval;

        public void setGoogleApiClient(GoogleApiClient googleApiClient) {
            this.googleApiClient = googleApiClient;
            log.debug("setGoogleApiClient: " + this.googleApiClient);
        }

        public void setPendingIntent(PendingIntent locationPendingIntent) {
            this.locationPendingIntent = locationPendingIntent;
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            log.debug("Route Service connection failed!!!");
        }

        @Override
        public void onConnectionSuspended(int i) {
            log.debug("Route Service suspended");

        }

        @Override
        public void onConnected(Bundle bundle) {
            log.debug("GoogleApiClient: " + googleApiClient);
            // Every connect or reconnect starts with INTERVAL_SHORT, whatever currentInterval
            // holds.
            updateRequest(INTERVAL_SHORT, INTERVAL_SHORT);
            log.info("Route Service connected");
        }

        /**
         * Updates the request for the location updates (Set intervals etc.)
         *
         */
        public void updateRequest(long interval, long fastInterval) {

            LocationRequest request = LocationRequest.create();

            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setInterval(interval);
            // Setting fastest equal to interval keeps updates triggered by other apps from
            // arriving faster than the own interval.
            request.setFastestInterval(fastInterval);
            // Movements under 20 m produce no update and so no routing query.
            request.setSmallestDisplacement(MIN_DISPLACEMENT);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, locationPendingIntent);
            requestedInterval = interval;

            log.debug("Location request has been updated: Interval("+interval+")");
        }
    }
}
