/*
 * Queries a YOURS routing server for the route from the current location to the parking location,
 * and writes the distance and duration onto the CurrentLocation. getRoute reads the server base
 * from default shared preferences, requestJson downloads the GeoJSON over HTTP, and getRouteInfo
 * parses it into a RouteInfo; any failure along that path arrives as null. Results are applied and
 * published through ServiceHub only when the query's target still matches the current parking
 * location, and a failed query schedules a retry of RouteService.
 */
package de.zalsarix.parknow.service.route;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.tool.LocationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service determines the distance between the current
 * location and the parking location.
 */
public class YoursRouteProvider implements RouteProvider {

    private final Logger log = LoggerFactory.getLogger(YoursRouteProvider.class);

    /** Setting that gives the routing server's base address. */
    public static final String KEY_PREF_SERVER = "key_pref_routing_server";
    /**
     * Used when the preference is unset. The request path is appended directly to the server
     * value, so a trailing slash in the setting yields a double slash in the URI.
     */
    public static final String DEFAULT_SERVER = "http://www.yournavigation.org";


    /**
     * Determines the distance between two points via Yours.
     *
     * @param context the context.
     * @param currentLocation the current location.
     */
    @Override
    public void getRoute(Context context, CurrentLocation currentLocation) {
        log.info("Querying YOURS routing");

        // Locations
        Location locationTo = currentLocation.getLocationTo();

        // Result in seconds
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_SERVER, DEFAULT_SERVER);
        // This blocking network call runs on the caller's thread, here the RouteService worker.
        RouteInfo routeInfo = getRouteInfo(server, currentLocation.getLocation(), locationTo);
        ServiceHub serviceHub = ServiceHub.getInstance(context.getApplicationContext());
        final ParkingLocation parkingLocation = serviceHub.getParkingLocation();

        if(parkingLocation != null) {
            // The parking spot may have changed while the request ran, so results for an old
            // target are discarded.
            boolean locationEqual = LocationUtil.isEqualLatLon(locationTo.getLatitude(), locationTo.getLongitude(), parkingLocation.getLatitude(), parkingLocation.getLongitude());
            if(locationEqual) {
                if(routeInfo != null) {
                    // Seconds from RouteInfo become milliseconds, and the retrieval time is
                    // recorded on success.
                    currentLocation.setDuration(routeInfo.getDuration() * 1000);
                    currentLocation.setDistance(routeInfo.getDistance());
                    currentLocation.setDurationRetrievedAt(new Date());
                    log.info("Received YOURS travel time: " + routeInfo.getDuration());
                } else {
                    // Clearing the distance is what lets RouteService and
                    // Routing.tryUpdateRouteIfPreviousFailed recognise the failure and query
                    // again.
                    currentLocation.setDistance(null);
                    currentLocation.setDuration(null);
                    currentLocation.setDurationFailureAt(new Date());
                    log.info("Received YOURS travel time: Was empty");

                    // Sets the alarm manager for trying again 5 minutes later, in case there is no connection
                    // we want to try it again (otherwise the RouteService stops after this try...).
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent serviceHandler = new Intent(context, RouteService.class);
                    PendingIntent pendingIntent = PendingIntent.getService(context, 1, serviceHandler, PendingIntent.FLAG_UPDATE_CURRENT);
                    // ELAPSED_REALTIME fires after five minutes of uptime without waking the
                    // device. The RouteService intent carries no location extra, so RouteService
                    // takes its retry path.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, (SystemClock.elapsedRealtime() + 5 * 60 * 1000),pendingIntent);
                }
                // The event is raised for both success and failure, so listeners also see the
                // cleared values.
                serviceHub.updateRouteEvent(context.getApplicationContext(), currentLocation);
            } else {
                log.info("Ignored routing information because it does not belong to current parking position!");
            }
        } else {
            log.info("Ignored routing information because it does not belong to current parking position!");
        }
    }

    /**
     * YOURS bike duration.<br/>
     *
     * Multiplies the default YOURS bike route duration with 3.
     *
     * @param from from location
     * @param to to location
     * @return RouteInfo result of the distance query
     */
    private RouteInfo getRouteInfo(String server, Location from, Location to) {
        String jsonResponse = requestJson(server, from, to);
        if(jsonResponse == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(jsonResponse);
            JSONObject jObject = (JSONObject) tokener.nextValue();
            JSONObject properties = jObject.getJSONObject("properties");
            double kilometersDouble = properties.getDouble("distance");
            // A reported traveltime of 600 s yields 1800 s.
            long durationFactor = 3;
            long durationSeconds = properties.getLong("traveltime") * durationFactor;
            RouteInfo routeInfo = new RouteInfo();
            routeInfo.setDuration(durationSeconds);
            // Kilometres are rounded up to whole metres: 1.2345 km gives 1235 m.
            routeInfo.setDistance(Double.valueOf(Math.ceil(kilometersDouble * 1000)).longValue());
            return routeInfo;
        } catch (Exception exception) {
            log.error("Error while processing routing information", exception);
        }
        return null;
    }

    /**
     * Retrieves JSON object from yours.<br/>
     * Possible additional parameters:<br/>
     * geometry=true - in route result&nbsp;&nbsp;&nbsp;(coordinate string)<br/>
     * instructions=true - in route result&nbsp;&nbsp;&nbsp;(coordinate string)<br/>
     * layer=&lt;mapnik|cyclemap&gt; <br/>
     * fast=&lt;1|0&gt;<br/>
     */
    private String requestJson(String server, Location from, Location to) {
        // Locale.US fixes the decimal point, so locales that use commas cannot corrupt the query.
        // Coordinates are sent with seven decimals.
        String uri = server + String.format(Locale.US, "/api/1.0/gosmore.php?format=geojson&flat=%1$.7f&flon=%2$.7f&tlat=%3$.7f&tlon=%4$.7f&v=bicycle&fast=1&layer=mapnik&geometry=0&instructions=0", from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());

        log.debug("Sending request: " + uri);

        try {
            URL url = new URL(uri);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            // Every request identifies the client to the server by this header.
            httpConnection.setRequestProperty("X-Yours-client", "com.example.parknow");

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();

            } catch (ConnectException exception) {
                // ConnectException is a subclass of IOException and must be caught first, so that
                // only its message is logged instead of the stack trace.
                log.error("Connect exception while downloading routing information: " + exception.getLocalizedMessage());
            } catch (IOException exception) {
                log.error("Unexpected error while downloading routing information", exception);

            } finally {
                // Runs whether reading succeeded or not, releasing the connection before the
                // string or null is returned.
                httpConnection.disconnect();
            }
        } catch (Exception exception) {
            log.error("Unexpected error while downloading routing information", exception);
        }
        return null;
    }
}
