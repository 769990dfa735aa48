package de.zalsarix.parknow.service.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routing coordination with external systems/services.
 * Eg. navigation apps such as google maps.
 */
public final class RoutingExternal {

    private static final Logger LOG = LoggerFactory.getLogger(RoutingExternal.class);

    /**
     * The throw also blocks instantiation through reflection.
     */
    private RoutingExternal() {
        // utility class
        throw new AssertionError();
    }

    /**
     * Creates an intent for creating a walk route from current position
     * to the given parameter (location on map).
     *
     * @param latitude target latitude position
     * @param longitude target longitude position
     * @return the intent
     */
    public static Intent createNavigationAppIntent(double latitude, double longitude) {
        // Locale.US forces a dot separator with 7 decimals, for example 52.5200000,13.4050000.
        // mode=w requests walking navigation.
        String uri = String.format(Locale.US,"google.navigation:ll=%1$.7f,%2$.7f&mode=w",
                latitude, longitude);

        LOG.debug("Creating navigation with: " + uri);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Opens navigation app.
     *
     * @param context the context
     * @param latitude lat of target
     * @param longitude lon of target
     */
    public static void openNavigationApp(Context context, double latitude, double longitude) {
        // Throws ActivityNotFoundException if no installed app handles the google.navigation
        // scheme.
        context.startActivity(createNavigationAppIntent(latitude, longitude));
    }

    /**
     * Creates a walk route intent using a maps http URL with start and arrival position.
     */
    public static Intent createNavigationAppIntentHttpStyle(double startLat, double startLon, double arrivalLat, double arrivalLon) {
        // saddr is the start and daddr the destination; dirflg=w requests walking directions.
        // Locale.US keeps the dot separator.
        String uri = String.format(Locale.US,"http://maps.google.com/maps?saddr=%1$.7f,%2$.7f&daddr=%3$.7f,%4$.7f&dirflg=w", startLat, startLon, arrivalLat, arrivalLon);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static void openNavigationAppHttpStyle(Context context, double startLat, double startLon, double arrivalLat, double arrivalLon) {
        context.startActivity(createNavigationAppIntentHttpStyle(startLat, startLon, arrivalLat, arrivalLon));
    }
}
