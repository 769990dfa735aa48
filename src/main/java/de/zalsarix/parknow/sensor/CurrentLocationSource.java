/*
 * Supplies the device location to a map's LocationSource and to other listeners, using fused
 * location updates for position and OrientationSensor for bearing. start() builds and connects the
 * location client once and enables the orientation sensor; onConnected then pushes the last known
 * fix and requests periodic updates. Each accepted fix is cached in lastLocation and sent first to
 * map listeners, then to manual ones. Orientation events later overwrite the bearing of that same
 * cached object. stop() undoes both sources, and start() may be called again afterwards.
 */
package de.zalsarix.parknow.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentLocationSource implements LocationSource, OrientationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // Members
    private final Logger log = LoggerFactory.getLogger(CurrentLocationSource.class);
    private final Context context;
    public final static float DISTANCE_METERS_CONSIDERED_SAME_LOCATION = 20;
    public final static float MIN_ACCURACY = 40;// meter Do not use Locations with an accuracy grater than 40m

    // Values
    private final LocationRequest request;

    private OrientationSensor sensorOrientation;
    private final List<OnLocationChangedListener> listenersMap = new ArrayList<OnLocationChangedListener>();
    private final List<OnLocationChangedListener> listenersManual = new ArrayList<OnLocationChangedListener>();
    private Location lastLocation;

    private GoogleApiClient googleApiClient;
    private boolean isStarting;

    private LastLocationAvailableListener lastLocationAvailableListener;

    public CurrentLocationSource(Context context) {
        this.context = context;

        // The request asks for fixes every second at high accuracy, but accepts them as often as
        // every 500 ms when they arrive sooner.
        request = LocationRequest.create();
        request.setFastestInterval(500);
        request.setInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void start() {
        // isStarting blocks repeat calls while a connection is pending, and the connection
        // callbacks clear it again.
        if (isStarting) {
            return;
        }
        isStarting = true;

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // If the client is already connecting, the flag stays set until onConnected,
        // onConnectionSuspended or onConnectionFailed clears it; if it is already connected,
        // nothing else will clear it, so it is cleared here.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
            googleApiClient.connect();
        else if (googleApiClient.isConnected())
            isStarting = false;

        // The sensor is created and this object registered with it only once, so later starts just
        // enable it again.
        if (sensorOrientation == null) {
            sensorOrientation = new OrientationSensor(context);
            sensorOrientation.addOrientationListener(this);
        }
        sensorOrientation.setEnabled(true);

    }

    public boolean isStarting() {
        return isStarting;
    }

    /**
     * Started is judged only by the orientation sensor, so this can be true while the location
     * client is still connecting or has failed.
     */
    public boolean isStarted() {
        return sensorOrientation != null && sensorOrientation.isEnabled();
    }

    public void stop() {
        isStarting = false;
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            // Updates are requested only in onConnected, so they are removed only when the client
            // is fully connected.
            if (!googleApiClient.isConnecting()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        if (sensorOrientation != null) {
            sensorOrientation.setEnabled(false);
        }
    }

    public void addListener(OnLocationChangedListener listener) {
        listenersManual.add(listener);
    }

    public void remvoveListener(OnLocationChangedListener listener) {
        listenersManual.remove(listener);
    }

    public void clearListeners() {
        listenersManual.clear();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isStarting = false;
        log.warn("Current Location Service connection failed!!!");

    }

    @Override
    public void onConnectionSuspended(int i) {
        isStarting = false;
        log.warn("Current Location Service has been suspended!");
    }

    @Override
    public void onConnected(Bundle bundle) {
        isStarting = false;
        try {
            // The cached fix goes through onLocationChanged, so it is filtered by accuracy and
            // reaches listeners like any live update.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null)
                onLocationChanged(lastLocation);
        } finally {
            // The finally block makes sure live updates are requested even if fetching or handling
            // the cached fix throws.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
            log.info("Current Location Service connected " + LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes less precise than MIN_ACCURACY are dropped without changing lastLocation; for
        // example, a fix with 55 m accuracy is ignored and the previous fix stays current.
        if (location.getAccuracy() > MIN_ACCURACY) {
            return;
        }
        if (this.lastLocation != null) {
            // Bearing comes from the orientation sensor, not from the GPS fix, so the last known
            // heading is copied onto the new fix.
            location.setBearing(lastLocation.getBearing());
        }
        boolean firstLocation = this.lastLocation == null;

        this.lastLocation = location;

        for (OnLocationChangedListener listener : listenersMap) {
            listener.onLocationChanged(this.lastLocation);
        }

        for (OnLocationChangedListener listener : listenersManual) {
            listener.onLocationChanged(this.lastLocation);
        }

        // This fires only for the first fix accepted since construction, because lastLocation is
        // never reset to null.
        if (firstLocation && lastLocationAvailableListener != null) {
            lastLocationAvailableListener.onLastLocationBecomesAvailable(this.lastLocation);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Removing before adding stops the same listener from being called twice.
        listenersMap.remove(onLocationChangedListener);
        listenersMap.add(onLocationChangedListener);
        // Simulate a location event with the last known location.
        if (getLastLocation() != null)
            onLocationChangedListener.onLocationChanged(getLastLocation());
    }

    @Override
    public void deactivate() {
        // Every map listener is dropped at once, and the manual listeners are left untouched.
        listenersMap.clear();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {

    }

    /**
     * Only map listeners are told about heading changes; manual listeners hear only about position
     * changes.
     */
    @Override
    public void onOrientationChanged(float azimuth) {
        if (lastLocation != null) {
            // This changes the cached Location object itself, so listeners that kept a reference
            // see the new bearing.
            lastLocation.setBearing(azimuth);
            for (OnLocationChangedListener listener : listenersMap) {
                listener.onLocationChanged(lastLocation);
            }
        }
    }

    public LastLocationAvailableListener getLastLocationAvailableListener() {
        return lastLocationAvailableListener;
    }

    public void setLastLocationAvailableListener(LastLocationAvailableListener lastLocationAvailableListener) {
        this.lastLocationAvailableListener = lastLocationAvailableListener;
    }

    public interface LastLocationAvailableListener {
        void onLastLocationBecomesAvailable(Location location);
    }
}
