/*
 * Captures a device position with its source record, confidence, activities and location types at
 * construction, and turns them into a JSON object that is logged and returned. The constructor
 * stamps the creation time and shifts a copy of the Location's fix time by the default zone
 * offset. toJson reads those fields, builds nested arrays through the two list helpers, and fills
 * source fields by mapping numeric codes through a static table. Every JSON key, the number
 * pattern and the log tag come from decode at run time, and the static initializer calls decode
 * for all sixteen table entries at class load.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSnapshot {
    private static long xorKey = 6107611863474741154L;
    private static char[] encoded = {};
    /**
     * Maps codes 0 to 15 to names filled in the static block; any other code returns null, and
     * org.json's put with a null value removes the key instead of storing it.
     */
    private static final Map<Integer, String> CODE_NAMES = new HashMap<>();

    static {
        CODE_NAMES.put(0, decode('\u532a', 7, 219).intern());
        CODE_NAMES.put(1, decode('\u858f', 4, 226).intern());
        CODE_NAMES.put(2, decode('\0', 4, 230).intern());
        CODE_NAMES.put(3, decode('\uaa78', 4, 234).intern());
        CODE_NAMES.put(4, decode('\0', 4, 238).intern());
        CODE_NAMES.put(5, decode('\ue6f2', 6, 242).intern());
        CODE_NAMES.put(6, decode('\ue46f', 6, 248).intern());
        CODE_NAMES.put(7, decode('\0', 5, 254).intern());
        CODE_NAMES.put(8, decode('\ufb07', 5, 259).intern());
        CODE_NAMES.put(9, decode('\0', 5, 264).intern());
        CODE_NAMES.put(10, decode('\0', 4, 269).intern());
        CODE_NAMES.put(11, decode('\u7c91', 4, 273).intern());
        CODE_NAMES.put(12, decode('\udf8b', 6, 277).intern());
        CODE_NAMES.put(13, decode('\ueaef', 3, 283).intern());
        CODE_NAMES.put(14, decode('\0', 5, 286).intern());
        CODE_NAMES.put(15, decode('\0', 5, 291).intern());
    }

    /**
     * Creation time in milliseconds plus the default zone's offset, so it reads as local clock
     * time rather than epoch time; package-visible, unlike the other fields.
     */
    long timeMillis;
    private Location location;
    private long createdTime;
    private float confidence;
    private String sourceId = "";
    private String sourceType = "";
    private String sourceName = "";
    private String sourceLabel = "";
    private int sourceCode = 0;
    private String extraInfo = "";
    private List<UserStateActivityType> activities;
    private List<UserStateLocationType> locationTypes;

    public LocationSnapshot(Location location, LocationRecord sourceRecord, float confidence, ArrayList<UserStateActivityType> activities, final ArrayList<UserStateLocationType> locationTypes) {
        createdTime = System.currentTimeMillis();
        timeMillis = createdTime;
        // In a zone at UTC+2 the offset is 7,200,000 ms, so an epoch value of 1,000,000 becomes
        // 8,200,000.
        timeMillis += (long)TimeZone.getDefault().getOffset(timeMillis);
        // Copies the Location so the time shift on the next line does not alter the caller's
        // object.
        this.location = new Location(location);
        this.location.setTime(this.location.getTime() + TimeZone.getDefault().getOffset(this.location.getTime()));
        this.confidence = confidence;
        // With a null record the source strings keep their empty defaults and sourceCode stays 0,
        // which toJson still maps through CODE_NAMES.
        if (sourceRecord != null) {
            this.sourceId = sourceRecord.type;
            this.sourceType = CODE_NAMES.get(sourceRecord.id);
            this.sourceName = sourceRecord.description;
            this.sourceLabel = sourceRecord.title;
            this.sourceCode = sourceRecord.count;
            // Stored as text and parsed back into a JSONArray in toJson.
            this.extraInfo = sourceRecord.cell.toJsonArray().toString();
        }

        // Both lists are kept by reference, so later changes by the caller show up in toJson; they
        // must be non-null there because the helpers iterate without a check.
        this.activities = activities;
        this.locationTypes = locationTypes;
    }

    /**
     * Wraps each activity's enum name in its own one-entry object; a JSONException on one entry
     * drops only that entry.
     */
    private JSONArray activitiesToJson() {
        JSONArray ja = new JSONArray();
        for (final UserStateActivityType activity : activities) {
            JSONObject jo = new JSONObject();
            try {
                String activityKey = decode('\0', 12, 0).intern();
                jo.put(activityKey, activity.name());
                ja.put(jo);
            } catch (JSONException ignored) {
            }
        }
        return ja;
    }

    /**
     * Same shape as activitiesToJson, one single-key object per location type name.
     */
    private JSONArray locationTypesToJson() {
        JSONArray ja = new JSONArray();
        for (final UserStateLocationType type : locationTypes) {
            JSONObject jo = new JSONObject();
            try {
                String locationTypeKey = decode('\ubb8b', 12, 12).intern();
                jo.put(locationTypeKey, type.name());
                ja.put(jo);
            } catch (JSONException ignored) {
            }
        }
        return ja;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            String timeKey = decode('\u9123', 10, 24).intern();
            // Seconds as a double, e.g. 1,700,000,000,123 ms gives 1700000000.123 before
            // formatting; Locale.US keeps the output independent of the device locale.
            jo.put(timeKey, String.format(Locale.US, decode('\u89f4', 4, 34).intern(), (double)timeMillis / 1000));
            Calendar cal = Calendar.getInstance();
            // Subtracts the offset again to return near epoch time, since Calendar applies the
            // default zone itself; the offset is read at the shifted instant, so near a
            // daylight-saving change the hour can be off by that change.
            cal.setTimeInMillis(timeMillis - (long)TimeZone.getDefault().getOffset(timeMillis));
            String createdTimeKey = decode('\u9070', 10, 38).intern();
            jo.put(createdTimeKey, String.format(Locale.US, decode('\u89f4', 4, 34).intern(), (double)createdTime / 1000));
            String dayOfWeekKey = decode('\u2087', 3, 48).intern();
            // Calendar field 7 is DAY_OF_WEEK (1 for Sunday to 7 for Saturday) and field 11 below
            // is HOUR_OF_DAY (0 to 23), both in the default zone.
            jo.put(dayOfWeekKey, cal.get(7));
            String hourKey = decode('\0', 4, 51).intern();
            jo.put(hourKey, cal.get(11));
            String latitudeKey = decode('\u0ed8', 3, 55).intern();
            // Degrees scaled to millionths and truncated toward zero, e.g. 48.8583701 becomes
            // 48858370; the extreme 180 degrees gives 180,000,000, well within int range.
            jo.put(latitudeKey, (int)(location.getLatitude() * 1.0E6D));
            String longitudeKey = decode('\uba52', 4, 58).intern();
            jo.put(longitudeKey, (int)(location.getLongitude() * 1.0E6D));
            String altitudeKey = decode('\0', 3, 62).intern();
            // -9999 marks a missing altitude; speed and bearing below use -1 instead.
            jo.put(altitudeKey, location.hasAltitude() ? location.getAltitude() : -9999);
            // The nested try keeps the time and position entries already added if a later put or
            // parse fails.
            try {
                String locationTimeKey = decode('\0', 12, 65).intern();
                jo.put(locationTimeKey, String.format(Locale.US, decode('\u89f4', 4, 34).intern(), (double)location.getTime() / 1000));
                String accuracyKey = decode('\0', 8, 77).intern();
                jo.put(accuracyKey, (int)location.getAccuracy());
                String confidenceKey = decode('\0', 3, 85).intern();
                jo.put(confidenceKey, confidence);
                String speedKey = decode('\u4a77', 5, 88).intern();
                jo.put(speedKey, location.hasSpeed() ? location.getSpeed() : -1);
                String bearingKey = decode('\u609e', 7, 93).intern();
                jo.put(bearingKey, location.hasBearing() ? location.getBearing() : -1);
                String providerKey = decode('\ue915', 8, 100).intern();
                jo.put(providerKey, location.getProvider());
                // Satellite extras are read only for the provider equal to this decoded name and
                // only when extras exist; each is added only when positive, so the -1 defaults
                // never appear.
                if (location.getProvider().equals(decode('\ucaef', 3, 108).intern())) {
                    if (location.getExtras() != null) {
                        int satellitesUsed = location.getExtras().getInt(ExtraKeys.SATELLITES, -1);
                        if (satellitesUsed > 0) {
                            String satellitesKey = decode('\u2e22', 8, 111).intern();
                            jo.put(satellitesKey, satellitesUsed);
                        }
                        float usedInFix = location.getExtras().getFloat(ExtraKeys.USED_IN_FIX, -1);
                        if (usedInFix > 0) {
                            String usedInFixKey = decode('\0', 6, 119).intern();
                            jo.put(usedInFixKey, (double)usedInFix);
                        }
                    }
                }
                String activitiesKey = decode('\u80b1', 14, 125).intern();
                jo.put(activitiesKey, activitiesToJson());
                String locationTypesKey = decode('\u1d8b', 13, 139).intern();
                jo.put(locationTypesKey, locationTypesToJson());
                String sourceTypeKey = decode('\u67c8', 11, 152).intern();
                jo.put(sourceTypeKey, sourceType);
                String sourceNameKey = decode('\0', 3, 163).intern();
                jo.put(sourceNameKey, sourceName);
                String sourceLabelKey = decode('\0', 3, 166).intern();
                jo.put(sourceLabelKey, sourceLabel);
                String sourceCodeKey = decode('\0', 13, 169).intern();
                // sourceCode goes through the same table as sourceType, which was mapped from the
                // record's id at construction.
                jo.put(sourceCodeKey, CODE_NAMES.get(Integer.valueOf(sourceCode)));
                String sourceIdKey = decode('\0', 8, 182).intern();
                jo.put(sourceIdKey, sourceId);
                String extraInfoKey = decode('\0', 8, 190).intern();
                // A parse failure here is swallowed by the inner catch, leaving only this entry
                // out, since it is the last one added.
                jo.put(extraInfoKey, new JSONArray(extraInfo));
            } catch (JSONException ignored) {
            }
        } catch (JSONException ignored) {
        }
        // Logs whatever was added before any exception, then returns the same object.
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode('\0', 21, 198).intern(), jo.toString());
        return jo;
    }

    // Decodes an obfuscated string constant from the encoded character table.
    private static String decode(char seed, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * xorKey is a long, so the XOR runs in 64 bits and the cast keeps the low 16; at i
            // = 0 the key term is zero and only the seed changes the character.
            chars[i] = (char) (encoded[offset + i] ^ i * xorKey ^ seed);
        }
        return new String(chars);
    }
}
