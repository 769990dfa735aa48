/*
 * Looks up a street address for the stored parking location on an IntentService worker thread, so
 * the blocking geocoder call stays off the main thread. It reads the parking location from
 * ServiceHub and asks the platform Geocoder for at most one match. It joins that match's address
 * lines into one string, stores it on the parking location and broadcasts the change through
 * ServiceHub.
 */
package de.zalsarix.parknow.service.geocode;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that uses the Android geocoder to determine the address of
 * the current parking location.
 */
public class GeocodingService extends IntentService {

    private final Logger log = LoggerFactory.getLogger(GeocodingService.class);

    public GeocodingService() {
        super("ParkNow Geocoding Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context applicationContext = getApplicationContext();
        ServiceHub serviceHub = ServiceHub.getInstance(applicationContext);
        ParkingLocation parkingLocation = serviceHub.getParkingLocation();
        // Without a parking location there is nothing to resolve, so the intent is dropped after a
        // warning.
        if(parkingLocation == null) {
            log.warn("GeocodingService has been called but there is no Parking Location!");
            return;
        }

        Geocoder geocoder = new Geocoder(applicationContext, Locale.getDefault());
        List<Address> addresses;
        try {
            log.debug("Geocoder searches for location " + parkingLocation.getLatitude() + "," + parkingLocation.getLongitude());
            // Call the synchronous getFromLocation() method by passing in the lat/long values.
            addresses = geocoder.getFromLocation(parkingLocation.getLatitude(), parkingLocation.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0 ) {
                Address address = addresses.get(0);
                log.debug("Geocoder received " + address);
                StringWriter displayAddress = new StringWriter();
                // Address line indices run from 0 through getMaxAddressLineIndex inclusive, hence
                // the <=. Lines "A" and "B" become "A, B", and an address with no lines gives an
                // empty string.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if(i > 0) {
                        displayAddress.append(", ");
                    }
                    displayAddress.append(address.getAddressLine(i));
                }

                parkingLocation.setAddress(displayAddress.toString());
                // Listeners are told only after the address is stored. An empty result or an
                // IOException leaves the previous address untouched and sends no broadcast.
                serviceHub.broadcastAddressUpdated(applicationContext);

            } else {
                log.debug("Geocoder received nothing");
            }
        } catch (IOException ioException) {
            log.error("Impossible to connect to Geocoder", ioException);
        }

    }
}
