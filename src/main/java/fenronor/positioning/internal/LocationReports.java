package fenronor.positioning.internal;

import fenronor.pd.service.Barometer;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.reversegeocoding.GeoAddress;
import fenronor.pd.service.sensors.SensorType;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.content.Context;
import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assembles the flat JSON payload for a single scan cycle.
 */
public final class LocationReports {

    private static long stringKey = -6841831806712129287L;
    private static char[] encodedChars;

    public static final String[] EXCLUDED_WORDS;

    LocationReports() {
    }

    /**
     * Builds the complete location report JSON for one scan cycle.
     *
     * @param now timestamp the session duration is measured to.
     * @param sessionStart session start timestamp, used for duration calculation.
     */
    public static JSONObject buildLocationReport(

            Context ctx,
            ServiceSettings prefs,
            Config2 config,
            LocationVisitTracker visitTracker,
            LocationTracker locationTracker,
            LocationProviderManager providerManager,
            String source,
            String deviceModel,
            Barometer barometer,
            AlgorithmLoader algorithmLoader,
            long now,
            long sessionStart,
            String state) {

        String NUM_FMT = decode('\0', 4, 48).intern();

        JSONObject data = new JSONObject();
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        DateFormat sdf = new SimpleDateFormat(decode('\u1a45', 20, 0).intern());
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(System.currentTimeMillis());

        try {
            data.put(decode('\0', 6, 20).intern(), source);
            data.put(decode('\0', 3, 26).intern(), deviceModel);
            data.put(decode('\0', 5, 29).intern(), MobilityService.platform);
            data.put(decode('\ufc62', 4, 34).intern(), prefs.lastMessage);
            data.put(decode('\uee47', 10, 38).intern(), String.format(Locale.US, NUM_FMT, (double) (System.currentTimeMillis() + offset) / 1000));

            if (state.equalsIgnoreCase(decode('\0', 19, 52).intern())) {
                data.put(decode('\udd5e', 11, 71).intern(), true);
                data.put(decode('\u2db3', 18, 82).intern(), 0);
                data.put(decode('\u6cc0', 10, 100).intern(), decode('\u26dd', 1, 110).intern());
            } else {
                data.put(decode('\udd5e', 11, 71).intern(), false);
                data.put(decode('\u2db3', 18, 82).intern(), (now - sessionStart) / 1000);
                data.put(decode('\u6cc0', 10, 100).intern(), decode('\0', 1, 111).intern());
                if (prefs.listening) {
                    // -1000 (or anything within 0.1 of it) counts as no home location
                    if (prefs.homeLatitude != -1000.0 && !(Math.abs(prefs.homeLatitude + 1000.0) <= 0.1)
                            && prefs.homeLongitude != -1000.0 && !(Math.abs(prefs.homeLongitude + 1000.0) <= 0.1)) {
                        Location current = new Location("");
                        Location home = new Location("");
                        current.setLatitude(prefs.gyroX);
                        current.setLongitude(prefs.gyroY);
                        home.setLatitude(prefs.homeLatitude);
                        home.setLongitude(prefs.homeLongitude);
                        if (current.distanceTo(home) < 2000.0) {
                            data.put(decode('\u624b', 8, 112).intern(), prefs.homeProximityCount);
                            data.put(decode('\uc85e', 8, 120).intern(), prefs.homeProximityTime);
                            data.put(decode('\0', 13, 128).intern(), prefs.homeProximityState);
                        }
                    }
                }

                if (prefs.nextWakeMillis == 1) {
                    JSONArray entries = new JSONArray();
                    if (algorithmLoader.algorithms.contains(Algorithm.JSON_PRIMARY)) {
                        JSONObject obj = LocationJsonBuilder.toJsonDefault(algorithmLoader.locations);
                        if (obj != null) {
                            entries.put(obj);
                        }
                    }
                    if (algorithmLoader.algorithms.contains(Algorithm.JSON_SECONDARY)) {
                        JSONObject obj = LocationJsonBuilder.toJsonAlternate(algorithmLoader.locations);
                        if (obj != null) {
                            entries.put(obj);
                        }
                    }
                    if (algorithmLoader.algorithms.contains(Algorithm.SUMMARY_PRIMARY)) {
                        JSONObject obj = LocationSummarizer.toJsonPrimary(algorithmLoader.locations);
                        if (obj != null) {
                            entries.put(obj);
                        }
                    }
                    if (algorithmLoader.algorithms.contains(Algorithm.SUMMARY_SECONDARY)) {
                        JSONObject obj = LocationSummarizer.toJsonSecondary(algorithmLoader.locations);
                        if (obj != null) {
                            entries.put(obj);
                        }
                    }
                    data.put(decode('\ue31a', 14, 141).intern(), entries);
                }
            }

            data.put(ReportKeys.KEY_LATITUDE, (int) (prefs.gyroX * 1000000.0));
            data.put(ReportKeys.KEY_LONGITUDE, (int) (prefs.gyroY * 1000000.0));
            data.put(decode('\u7d9f', 12, 155).intern(), String.format(Locale.US, NUM_FMT, (double) (prefs.lastMagnitude + offset) / 1000));
            data.put(decode('\0', 8, 167).intern(), prefs.stateLabel);

            if (prefs.gpsAccuracyClass > 0) {
                data.put(decode('\0', 8, 175).intern(), prefs.gpsAccuracyClass);
            }

            if (prefs.headingDegrees > 0.0f) {
                data.put(decode('\uab99', 6, 183).intern(), prefs.headingDegrees);
            }

            data.put(decode('\ue74e', 11, 189).intern(), String.format(Locale.US, NUM_FMT, (double) prefs.lastMagnitude / 1000));
            data.put(ReportKeys.KEY_ROTATION_DEGREES, prefs.rotationDegrees);
            data.put(decode('\0', 3, 200).intern(), dayOfWeek);
            data.put(decode('\u4f55', 4, 203).intern(), hourOfDay);

            String[] parts = prefs.errorCode.split(decode('\u655f', 1, 207).intern());
            if (parts.length == 2) {
                if (!containsExcludedWord(parts[0])) {
                    data.put(decode('\u4091', 16, 208).intern(), URLEncoder.encode(parts[0], decode('\ucd38', 5, 224).intern()));
                    data.put(decode('\u6a79', 15, 229).intern(), URLEncoder.encode(parts[1], decode('\ucd38', 5, 224).intern()));
                }

                try {
                    double triggerMs = sdf.parse(prefs.subscriberId).getTime() + offset;
                    data.put(decode('\u88bf', 16, 244).intern(), String.format(Locale.US, NUM_FMT, triggerMs / 1000));
                } catch (ParseException e) {
                    // ignore
                }
            }

            data.put(decode('\0', 12, 260).intern(), visitTracker.timeoutAt - barometer.lastUpdateTime);

            if (prefs.cachedLocation.hasAltitude()) {
                data.put(decode('\0', 8, 272).intern(), prefs.cachedLocation.getAltitude());
            } else {
                data.put(decode('\0', 8, 272).intern(), -9999.0);
            }

            data.put(decode('\uaaa9', 9, 280).intern(), stripExcludedParts(prefs.hardwareId));
            data.put(decode('\0', 17, 289).intern(), prefs.buildTag);
            data.put(decode('\u1ae4', 20, 306).intern(), prefs.batchIndex);
            data.put(decode('\u35e1', 11, 326).intern(), MobilityService.getVersionName());
            data.put(decode('\0', 9, 337).intern(), MobilityService.getVersionCode());
            data.put(decode('\uceba', 3, 346).intern(), CellInfoReader.getInstance(ctx).networkType);

            Point optimalLoc = config.getOptimalLocation();
            data.put(decode('\0', 9, 349).intern(), (int) (optimalLoc.getLat() * 1000000.0));
            data.put(decode('\u1ca4', 10, 358).intern(), (int) (optimalLoc.getLon() * 1000000.0));
            data.put(decode('\uc67f', 3, 368).intern(), ((SensorInfo) providerManager.state.sensorInfos.get(SensorType.WIFI)).mode);
            data.put(decode('\u63d7', 12, 371).intern(), String.format(Locale.US, NUM_FMT, (double) ((SensorInfo) providerManager.state.sensorInfos.get(SensorType.WIFI)).lastUpdateTime / 1000));

            GeoAddress address = locationTracker.prefs.getOptimalAddress();
            if (address != null) {
                data.put(decode('\ud81c', 16, 383).intern(), address.countryName);
                data.put(decode('\0', 17, 399).intern(), address.countryCode);
                data.put(decode('\uff96', 12, 416).intern(), address.adminArea);
                data.put(decode('\0', 9, 428).intern(), address.locality);
                data.put(decode('\ua9ad', 17, 437).intern(), address.subLocality);
                data.put(decode('\u7876', 15, 454).intern(), address.thoroughfare);
                data.put(decode('\0', 12, 469).intern(), address.postalCode);
                data.put(decode('\0', 20, 481).intern(), address.featureName);
            }

            Point manual = config.getManualLocation();
            data.put(decode('\ua356', 9, 501).intern(), (int) (manual.getLat() * 1000000.0));
            data.put(decode('\0', 10, 510).intern(), (int) (manual.getLon() * 1000000.0));

            address = locationTracker.prefs.getManualAddress();
            if (address != null) {
                data.put(decode('\0', 18, 520).intern(), address.countryName);
                data.put(decode('\0', 19, 538).intern(), address.countryCode);
                data.put(decode('\0', 14, 557).intern(), address.adminArea);
                data.put(decode('\ua4f5', 11, 571).intern(), address.locality);
                data.put(decode('\u149f', 19, 582).intern(), address.subLocality);
                data.put(decode('\uffa5', 17, 601).intern(), address.thoroughfare);
                data.put(decode('\0', 14, 618).intern(), address.postalCode);
                data.put(decode('\u9fec', 22, 632).intern(), address.featureName);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // swallow
        }

        return data;
    }

    private static boolean containsExcludedWord(String hotspot) {
        for (String exclude : EXCLUDED_WORDS) {
            if (hotspot.toLowerCase().contains(exclude)) {
                return true;
            }
        }
        return false;
    }

    private static String stripExcludedParts(String value) {
        String result = value;
        for (String part : value.split(decode('\0', 2, 654).intern())) {
            for (String exclude : EXCLUDED_WORDS) {
                if (part.toLowerCase().contains(exclude)) {
                    result = result.replace(part, "");
                }
            }
        }
        return result;
    }

    /**
     * Decodes {@code length} characters of the packed table starting at {@code offset}.
     */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            char[] chars = new char[662];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 662);
            encodedChars = chars;
            EXCLUDED_WORDS = new String[]{decode('\u130b', 6, 656).intern()};
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
