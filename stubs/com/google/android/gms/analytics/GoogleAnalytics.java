// Stand-in for Google Play services (play-services-analytics GoogleAnalytics). The served AARs need the
// Google Play services app on the device, which no machine here has, and analytics 8.4.0 breaks beside
// location 17+; trackers made here only write their hits to the app's log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Makes trackers from tracker configuration XML (a resources file with the string ga_trackingId,
 * given as text or as a reference to a string resource).
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger log = LoggerFactory.getLogger(GoogleAnalytics.class);
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(readTrackingId(configResId));
    }

    private String readTrackingId(int configResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(configResId);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return resolve(parser.nextText().trim());
                }
            }
            log.warn("Tracker configuration has no ga_trackingId");
        } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
            log.warn("Cannot read the tracker configuration", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return "";
    }

    private String resolve(String value) {
        if (!value.startsWith("@string/")) {
            return value;
        }
        int id = context.getResources().getIdentifier(value.substring("@string/".length()), "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : value;
    }
}
