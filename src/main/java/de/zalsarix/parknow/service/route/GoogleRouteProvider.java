package de.zalsarix.parknow.service.route;

import android.content.Context;
import android.location.Location;

import de.zalsarix.parknow.service.CurrentLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class determines the walking travel time between two
 * positions. It queries this information from Google
 */
public class GoogleRouteProvider implements RouteProvider {

    private final Logger log = LoggerFactory.getLogger(GoogleRouteProvider.class);

    /**
     * Determines the travel time between two points via Google.
     *
     * @param context the context.
     * @param currentLocation the location.
     */
    @Override
    public void getRoute(Context context, CurrentLocation currentLocation) {
        // Locations
        Location locationTo = currentLocation.getLocationTo();
        // Result in seconds
        RouteInfo routeInfo = getRouteInfo(currentLocation.getLocation(), locationTo);
        if(routeInfo != null) {
            // Google's duration arrives in seconds and goes into the second duration slot in
            // milliseconds. Google's distance is not written back.
            currentLocation.setDuration2(routeInfo.getDuration() * 1000);
            log.info("Received Google travel time: " + routeInfo.getDuration());
        }

    }

    /**
     * Google walking distance/traveltime.
     *
     * @param from from location
     * @param to to location
     * @return RouteInfo
     */
    private RouteInfo getRouteInfo(Location from, Location to) {
        String jsonResponse = requestJson(from, to);
        if (jsonResponse == null) {
            return null;
        }
        try {
            // Any parse failure, including missing keys, is logged and yields no result.
            JSONTokener tokener = new JSONTokener(jsonResponse);
            JSONObject jObject = (JSONObject) tokener.nextValue();
            String status = jObject.get("status").toString();
            if (!"OK".equals(status)) {
                log.warn("Google routing returned status " + status);
                return null;
            }
            JSONArray routes = jObject.getJSONArray("routes");
            // Only the first route and its first leg are used. An empty routes array ends in the
            // exception below.
            JSONObject route = routes.getJSONObject(0);
            JSONArray legs = route.getJSONArray("legs");
            JSONObject leg = legs.getJSONObject(0);
            // In Directions responses, duration.value is seconds and distance.value is metres.
            String time = ""+leg.getJSONObject("duration").getInt("value");
            String distance = ""+leg.getJSONObject("distance").getInt("value");
            RouteInfo routeInfo = new RouteInfo();
            routeInfo.setDuration(Long.parseLong(time));
            routeInfo.setDistance(Long.parseLong(distance));
            return routeInfo;
        } catch (Exception exception) {
            log.error("Unexpected error while parsing routing information", exception);
            return null;
        }
    }

    /**
     * Executes the JSON query.
     * @param from from location
     * @param to to location
     * @return the json request
     */
    private String requestJson(Location from, Location to) {

        // Double concatenation uses Double.toString, which is locale independent, so the decimal
        // separator is always a dot. mode=walking asks for a walking route.
        String uri = "http://maps.google.com/maps/api/directions/json?origin=" + from.getLatitude() + "," + from.getLongitude() + "&destination=" + to.getLatitude() + "," + to.getLongitude() + "&mode=walking&sensor=true";

        try {
            URL url = new URL(uri);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON.
                    builder.append(line);
                }
                return builder.toString();

            } catch (IOException exception) {
                // Read errors and connection errors are both logged and end in a null result.
                log.error("Unexpected error while downloading routing information", exception);

            } finally {
                httpConnection.disconnect();
            }
        } catch (Exception exception) {
            log.error("Unexpected error while downloading routing information", exception);
        }
        return null;
    }
}
