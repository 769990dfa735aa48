/*
 * Receives four broadcast actions, turns their extras into a ParkingLocation and passes it to
 * ServiceHub as either a parking or a departure event. The start time of the parking last
 * forwarded is kept in the default shared preferences and used to drop stale PARKING_UPDATE
 * replies. A PARKING_EVENT is always forwarded and always overwrites that stored time. A
 * DRIVING_EVENT becomes a departure only while the hub reports that the car is parked.
 */
package de.zalsarix.parknow.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenronorReceiver extends WakefulBroadcastReceiver {
    public static final String PARKING_LAST_VALUE = "fenronor.pd.service.intent.PARKING_UPDATE";
    public static final String DRIVING_EVENT = "fenronor.pd.service.intent.DRIVING_EVENT";
    public static final String DEPART_EVENT = "fenronor.pd.service.intent.DEPART_EVENT";
    public static final String PARKING_EVENT = "fenronor.pd.service.intent.PARKING_EVENT";
    private final Logger log = LoggerFactory.getLogger(FenronorReceiver.class);
    /**
     * Stores, as epoch milliseconds, the start time of the parking last passed to the hub.
     */
    private static final String KEY_LAST_REPORTED_POSITION_TIME = "appmaker.fenronor.lastreportedpositiontime";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        log.info("Received: " + action);
        Bundle extras = intent.getExtras();

        if (PARKING_LAST_VALUE.equals(action)) {
            ParkingLocation location = createParkingLocation(extras);
            // With nothing stored yet this is the epoch (0 ms), so the first update with a real
            // start time passes the check.
            Date lastReportedPositionTime = readLastReportedPositionTime(context);
            // Equal counts as already reported. With 10:00:00 stored, an update whose start is
            // also 10:00:00 is dropped, while one starting 10:00:01 is forwarded.
            if (location.getStartedAt().getTime() <= lastReportedPositionTime.getTime()) {
                log.info("Position has already been reported (stored " + lastReportedPositionTime + ", reported " + location.getStartedAt() + ") -> Ignored");
                return;
            }
            // Recorded before forwarding, so a repeat of this same update is dropped even while
            // the hub is still handling it.
            writeLastReportedPositionTime(context, location.getStartedAt());

            ServiceHub.getInstance(context).updateParkingEvent(context, location);

        } else if (PARKING_EVENT.equals(action)) {
            //Für Parking wird die Startzeit nicht ausgewertet
            ParkingLocation parkingLocation = createParkingLocation(extras);
            // The time is still stored, so a later PARKING_UPDATE for the same or an earlier start
            // is dropped as a duplicate.
            writeLastReportedPositionTime(context, parkingLocation.getStartedAt());
            ServiceHub.getInstance(context).updateParkingEvent(context, parkingLocation);

        } else if (DEPART_EVENT.equals(action)) {
            ParkingLocation location = createParkingLocation(extras);
            ServiceHub.getInstance(context).updateDepartureEvent(context, location);
        } else if (DRIVING_EVENT.equals(action)) {
            // Driving without a known parking is ignored, so no departure is reported twice.
            if (ServiceHub.getInstance(context).isParking()) {
                log.info("Departure event triggered because of Driving event");
                ParkingLocation location = createParkingLocation(extras);
                ServiceHub.getInstance(context).updateDepartureEvent(context, location);
            }
        }
    }

    private ParkingLocation createParkingLocation(Bundle extras) {
        // Bundle getters return 0 for missing keys, so an absent extra becomes coordinate 0.0,
        // accuracy 0 or duration 0 rather than an error.
        double lat = extras.getDouble("Lat");
        double lon = extras.getDouble("Long");
        float accuracy = extras.getFloat("Accuracy");
        long durationInSeconds = extras.getLong("Duration");
        ParkingLocation location = new ParkingLocation();
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setReceivedAt(new Date());
        //Fenronor liefert als Start-Zeitpunkt nur eine Duration in Sekunden
        location.setStartedAt(new Date(new Date().getTime() - 1000L * (durationInSeconds)));
        log.debug("RECEIVED Parking Information: Duration=" + durationInSeconds + " " + location);
        return location;
    }

    private Date readLastReportedPositionTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0L is the default when nothing has been written yet.
        Long time = preferences.getLong(KEY_LAST_REPORTED_POSITION_TIME, 0L);
        return new Date(time);
    }

    private void writeLastReportedPositionTime(Context context, Date date) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_REPORTED_POSITION_TIME, date.getTime());
        // commit() writes synchronously, so the new time is persisted before onReceive goes on to
        // call the hub.
        editor.commit();
    }
}
