/*
 * Turns a server JSON reply into POI objects: one array in the top-level object is read, and each
 * element supplies a number, five strings, a polygon of vertex objects, a point, a flag and an
 * integer. parsePoint reads two doubles for both the single point and every polygon vertex, and
 * decode builds each key name.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;
import fenronor.pd.service.api.poi.POI;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiParser {

    /**
     * Multiplied by the char index in decode; only the low 16 bits of each product affect the
     * result.
     */
    private static long key = -825275137361995569L;
    private static char[] data = {};

    public static List<POI> parsePois(String serverJson) {
        // Null or empty input gives null, while malformed JSON gives an empty list, so callers
        // must handle both.
        if (TextUtils.isEmpty(serverJson)) {
            return null;
        }

        List<POI> results = new ArrayList<>();
        JSONArray jsons;
        try {
            jsons = new JSONObject(serverJson).getJSONArray(decode('\0', 9, 0).intern());
            for (int i = 0; i < jsons.length(); i++) {
                // Only a flag value of exactly 1 yields true; any other integer, such as 0 or 2,
                // yields false.
                results.add(new POI(
                        jsons.getJSONObject(i).getLong(decode('\u48ba', 2, 9).intern()),
                        jsons.getJSONObject(i).getString(decode('\0', 4, 11).intern()),
                        jsons.getJSONObject(i).getString(decode('\0', 4, 15).intern()),
                        jsons.getJSONObject(i).getString(decode('\0', 4, 19).intern()),
                        jsons.getJSONObject(i).getString(decode('\0', 3, 48).intern()),
                        jsons.getJSONObject(i).getString(decode('\uff23', 5, 51).intern()),
                        parsePolygon(jsons.getJSONObject(i).getJSONArray(decode('\0', 4, 29).intern())),
                        parsePoint(jsons.getJSONObject(i).getJSONObject(decode('\u5d1a', 6, 23).intern())),
                        jsons.getJSONObject(i).getInt(decode('\u199d', 7, 41).intern()) == 1 ? true : false,
                        jsons.getJSONObject(i).getInt(decode('\0', 8, 33).intern())));
            }
        } catch (JSONException e) {
            // Any missing key or wrong type in any element lands here and discards POIs already
            // parsed.
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode('\0', 20, 56).intern());
            return Collections.emptyList();
        }
        return results;
    }

    private static Point parsePoint(JSONObject json) throws JSONException {
        double lat, lon;
        lat = json.getDouble(decode('\0', 3, 76).intern());
        lon = json.getDouble(decode('\ucd76', 4, 79).intern());
        return new Point(lat, lon);
    }

    private static Polygon parsePolygon(JSONArray json) throws JSONException {
        List<Point> vertices = new ArrayList<>();
        Point point;
        for (int i = 0; i < json.length(); i++) {
            point = parsePoint(json.getJSONObject(i));
            vertices.add(point);
        }
        return Polygon.Builder()
                .addVerticesArray(vertices)
                .close()
                .build();
    }

    private static String decode(char c, int length, int offset) {
        char[] x = new char[length];
        // Char k is c ^ (k * key) ^ data[offset + k]; at k = 0 the key term is zero, so the first
        // char is c ^ data[offset].
        for (int k = 0; k < length; k++)
            x[k] = (char) (c ^ (k * key) ^ data[offset + k]);
        return new String(x);
    }
}
