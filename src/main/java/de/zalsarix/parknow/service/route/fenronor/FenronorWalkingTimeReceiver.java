/*
 * Feeds walking-time broadcasts back into ServiceHub's current location. Only intents with the
 * WALKING_TIME action and extras are used: travelTime is multiplied by 1000 into the location's
 * duration in milliseconds, and the route event is updated with it.
 */
package de.zalsarix.parknow.service.route.fenronor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ServiceHub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenronorWalkingTimeReceiver extends BroadcastReceiver {

    private final Logger log = LoggerFactory.getLogger(FenronorWalkingTimeReceiver.class);

    private static final String ACTION_RECEIVE_WALKING_TIME = "fenronor.pd.service.intent.WALKING_TIME";

    public FenronorWalkingTimeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_RECEIVE_WALKING_TIME.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt yields 0 when the key is absent, so a broadcast without travelTime
                // records a zero duration, e.g. 420 gives 420000 ms otherwise.
                int travelTime = extras.getInt("travelTime");
                log.info("Received Fenronor travel time: " + travelTime);

                ServiceHub hub = ServiceHub.getInstance(context.getApplicationContext());
                CurrentLocation currentLocation = hub.getCurrentLocation();
                if (currentLocation != null) {
                    // Only a time arrives, so distance is set to -1 instead of keeping an older
                    // value.
                    currentLocation.setDistance(-1l);
                    currentLocation.setDuration(travelTime * 1000l);
                    hub.updateRouteEvent(context.getApplicationContext(), currentLocation);
                }
            }
        }
    }
}
