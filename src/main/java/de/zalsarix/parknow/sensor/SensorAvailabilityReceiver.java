/*
 * Listens for changes to the location providers and to airplane mode, and in either case tells the
 * ServiceHub singleton that sensor availability may have changed. Every received action is logged,
 * and other actions are ignored.
 */
package de.zalsarix.parknow.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import de.zalsarix.parknow.service.ServiceHub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorAvailabilityReceiver extends BroadcastReceiver {
    private final Logger log = LoggerFactory.getLogger(SensorAvailabilityReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log.info("Received action: " + action);
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) ||
                Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            // The application context is passed on, so the hub is not tied to the short-lived
            // context given to the receiver.
            context = context.getApplicationContext();
            ServiceHub.getInstance(context).onSensorAvailabilityChanged(context);
        }
    }
}
