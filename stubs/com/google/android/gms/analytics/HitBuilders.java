// Stand-in for Google Play services (play-services-analytics HitBuilders). The served AARs need the Google
// Play services app on the device, which no machine here has, and analytics 8.4.0 breaks beside location 17+;
// hits built here are only written to the app's log by Tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps that Tracker.send takes.
 */
public class HitBuilders {

    public static final String HIT_TYPE = "t";

    /**
     * An event hit: category, action and label.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /**
     * A screen-view hit for the tracker's current screen.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(HIT_TYPE, "screenview");
            return params;
        }
    }
}
