/*
 * Stand-in for the public YOURS routing server that service.route.YoursRouteProvider queries
 * (no machine here reaches it): a small JDK HTTP server on 127.0.0.1 that answers the provider's
 * gosmore.php query with the GeoJSON summary the provider parses. The distance is the great-circle
 * distance between the query's coordinates (in km); the travel time (in seconds) is that distance
 * at the profile's speed. Point the app at it with the setting YoursRouteProvider.KEY_PREF_SERVER.
 * Run alone: java -cp target/classes yours.YoursServer [port]
 */
package yours;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YoursServer {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final HttpServer server;

    public YoursServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/1.0/gosmore.php", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to give YoursRouteProvider. */
    public String getBaseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            double km = distanceKm(Double.parseDouble(query.get("flat")), Double.parseDouble(query.get("flon")),
                    Double.parseDouble(query.get("tlat")), Double.parseDouble(query.get("tlon")));
            double kmPerHour = "foot".equals(query.get("v")) ? 5 : "bicycle".equals(query.get("v")) ? 15 : 50;
            long seconds = Math.round(km / kmPerHour * 3600);
            body = String.format(Locale.US, "{\"type\":\"LineString\",\"coordinates\":[],"
                    + "\"properties\":{\"distance\":%.6f,\"traveltime\":%d,\"description\":\"\"}}", km, seconds);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"flat, flon, tlat and tlon are required numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        YoursServer server = new YoursServer(args.length > 0 ? Integer.parseInt(args[0]) : 8111);
        server.start();
        System.out.println("Routing server replacement listening at " + server.getBaseAddress());
    }
}
