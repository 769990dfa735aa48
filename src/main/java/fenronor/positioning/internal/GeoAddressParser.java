package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;
import fenronor.pd.service.reversegeocoding.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoAddressParser {

    private static final long KEY = -7499711318665978602L;
    private static final char[] CHARS = {};

    /**
     * Parser for JSON address string
     *
     * @param JSONString address string to parse
     * @return geo address
     */
    public static GeoAddress parseAddress(String JSONString) {
        if (JSONString == null) {
            return new GeoAddress();
        }
        try {
            JSONObject json = new JSONObject(JSONString);
            JSONObject addressBlock = json.optJSONObject(decode('\u0000', 7, 38).intern());
            if (addressBlock == null) {
                return new GeoAddress();
            }

            JSONObject addressComponents = json.optJSONObject(decode('\u86d4', 5, 45).intern());
            if (addressComponents == null) {
                addressComponents = new JSONObject();
            }
            String short_route = addressBlock.optString(decode('\ua6fe', 12, 50).intern());
            String short_street_number = addressBlock.optString(decode('\u31d7', 7, 62).intern());
            String short_city = addressBlock.optString(decode('\u0000', 4, 69).intern());
            String short_neighborhood = addressBlock.optString(decode('\u0000', 13, 73).intern());
            String short_locality = addressBlock.optString(decode('\u0000', 6, 86).intern());
            String short_area_level = addressBlock.optString(decode('\ua3bc', 12, 92).intern());
            String short_country = addressBlock.optString(decode('\u0000', 8, 104).intern());

            String long_route = addressComponents.optString(decode('\ua6fe', 12, 50).intern());
            String long_street_number = addressComponents.optString(decode('\u31d7', 7, 62).intern());
            String long_city = addressComponents.optString(decode('\u0000', 4, 69).intern());
            String long_neighborhood = addressComponents.optString(decode('\u0000', 13, 73).intern());
            String long_locality = addressComponents.optString(decode('\u0000', 6, 86).intern());
            String long_area_level = addressComponents.optString(decode('\ua3bc', 12, 92).intern());
            String long_country = addressComponents.optString(decode('\u0000', 8, 104).intern());

            JSONObject location = json.optJSONObject(decode('\u0000', 8, 112).intern());
            GeoLocation geoLocation = null;
            if (location != null) {
                double lat = location.optDouble(decode('\u0000', 8, 120).intern());
                double lng = location.optDouble(decode('\u8470', 9, 128).intern());
                geoLocation = new GeoLocation(lat, lng);
            }

            return new GeoAddress(
                    short_route,
                    short_street_number,
                    short_city,
                    short_neighborhood,
                    short_locality,
                    short_area_level,
                    short_country,
                    long_route,
                    long_street_number,
                    long_city,
                    long_neighborhood,
                    long_locality,
                    long_area_level,
                    long_country,
                    geoLocation);
        } catch (JSONException exc) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode('\u4603', 38, 0).intern(), exc);
        }
        return new GeoAddress();
    }

    private static String decode(char mask, int length, int offset) {
        char[] result = new char[length];
        for (int k = 0; k < length; k++) {
            result[k] = (char) (CHARS[offset + k] ^ k * KEY ^ mask);
        }
        return new String(result);
    }

}
