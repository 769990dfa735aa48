// Stand-in for Google Play services (play-services-analytics Tracker). The served AARs need the Google Play
// services app on the device, which no machine here has, and analytics 8.4.0 breaks beside location 17+;
// this tracker writes each hit to the app's log and sends nothing off the device.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records hits for one tracking id in the app's log.
 */
public class Tracker {

    private final Logger log = LoggerFactory.getLogger(Tracker.class);
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        // Sorted, so the same hit always reads the same in the log.
        log.info("Analytics hit (" + trackingId + "), not sent: " + new TreeMap<String, String>(params));
    }
}
