// Stand-in for Google Play services (play-services-location FusedLocationProviderApi). The served AARs need
// the Google Play services app on the device, which no machine here has, so requests are handed on to the
// platform's android.location.LocationManager instead.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location updates through LocationManager: GPS_PROVIDER for PRIORITY_HIGH_ACCURACY,
 * NETWORK_PROVIDER otherwise. The request's interval and smallest displacement become
 * LocationManager's minimum time and distance (the fastest interval only raises the minimum time,
 * as LocationManager has no separate bound for it). A new request for the same listener or PendingIntent replaces the previous one.
 */
public class FusedLocationProviderApi {

    /**
     * The extra under which a PendingIntent request receives each fix.
     */
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private final Logger log = LoggerFactory.getLogger(FusedLocationProviderApi.class);

    private final Map<LocationListener, Forwarder> listenerRequests = new HashMap<LocationListener, Forwarder>();
    private final Map<PendingIntent, Forwarder> intentRequests = new HashMap<PendingIntent, Forwarder>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = locationManager(client.getContext());
        Location latest = null;
        for (String provider : manager.getProviders(false)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        return latest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        Forwarder forwarder = new Forwarder() {
            @Override
            void deliver(Location location) {
                listener.onLocationChanged(location);
            }
        };
        start(client, request, forwarder);
        listenerRequests.put(listener, forwarder);
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final PendingIntent callbackIntent) {
        removeLocationUpdates(client, callbackIntent);
        final Context context = client.getContext();
        Forwarder forwarder = new Forwarder() {
            @Override
            void deliver(Location location) {
                Intent fillIn = new Intent();
                fillIn.putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    log.warn("Location PendingIntent was cancelled; its updates end", e);
                    removeLocationUpdates(context, callbackIntent);
                }
            }
        };
        start(client, request, forwarder);
        intentRequests.put(callbackIntent, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        Forwarder forwarder = listenerRequests.remove(listener);
        if (forwarder != null) {
            locationManager(client.getContext()).removeUpdates(forwarder);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        checkConnected(client);
        removeLocationUpdates(client.getContext(), callbackIntent);
    }

    private synchronized void removeLocationUpdates(Context context, PendingIntent callbackIntent) {
        Forwarder forwarder = intentRequests.remove(callbackIntent);
        if (forwarder != null) {
            locationManager(context).removeUpdates(forwarder);
        }
    }

    private void start(GoogleApiClient client, LocationRequest request, Forwarder forwarder) {
        checkConnected(client);
        LocationManager manager = locationManager(client.getContext());
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A device without the preferred provider gets its fixes from the other one.
        if (!manager.getAllProviders().contains(provider)) {
            provider = LocationManager.GPS_PROVIDER.equals(provider)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        }
        long minTime = Math.max(request.getInterval(), request.getFastestInterval());
        manager.requestLocationUpdates(provider, minTime, request.getSmallestDisplacement(), forwarder,
                Looper.getMainLooper());
        log.debug("Location updates from " + provider + " every " + minTime + " ms");
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Receives LocationManager's fixes and hands them on.
     */
    private abstract static class Forwarder implements android.location.LocationListener {

        abstract void deliver(Location location);

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
