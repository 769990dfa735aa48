/*
 * Captures one location fix together with its accuracy figure, parameter entries, activity types,
 * location types and a free-text note, then serializes them into one JSON object. The timestamp is
 * taken at construction and shifted by the default time zone's offset. toJson uses sentinel values
 * for missing altitude, speed and bearing and adds provider extras only when they are positive. It
 * leaves out entries whose encoded key matches an excluded word, and it logs and returns null if
 * any put fails. Every JSON key comes from decode, which reads consecutive slices of one shared
 * character table.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationParamsSnapshot {
    /**
     * Written under its own key, separate from the location's own accuracy.
     */
    public float accuracy;
    public List<UserStateActivityType> activityTypes;
    public List<EncodedParam> entries;
    public Location location;
    public List<UserStateLocationType> locationTypes;
    /**
     * Defaults to empty, so the note key is always present in the JSON.
     */
    public String note = "";
    public long timestamp = System.currentTimeMillis();

    private static boolean matchesExcludedKeyword(String encodedKey) {
        // Whether the loop below runs depends on the parity of this shared counter: an even value
        // starts the index at 1, so the loop body is skipped and the method returns false.
        int next = state + 23;
        counter = next % 128;
        String[] excludedWords;
        int index;
        if (next % 2 == 0) {
            excludedWords = LocationReports.EXCLUDED_WORDS;
            index = 1;
        } else {
            excludedWords = LocationReports.EXCLUDED_WORDS;
            index = 0;
        }
        for (; index <= 0; index++) {
            int step = state + 19;
            counter = step % 128;
            int stepParity = step % 2;
            String word = excludedWords[0];
            // Only the first excluded word is checked. The key is lowercased first, so an
            // uppercase key can still match a lowercase word.
            if (encodedKey.toLowerCase().contains(word)) {
                int hit = state + 111;
                counter = hit % 128;
                int hitParity = hit % 2;
                return true;
            }
        }
        return false;
    }

    public LocationParamsSnapshot() {
        // Shift the timestamp to the local time zone
        this.timestamp = this.timestamp + TimeZone.getDefault().getOffset(this.timestamp);
    }

    public final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // toJson needs location, entries, activityTypes and locationTypes to be non-null
            // before it is called, and the provider name must be non-null for the comparison
            // further down.
            object.put(decode('\u50ab', 8, 24).intern(), this.location.getLatitude());
            object.put(decode('\0', 9, 32).intern(), this.location.getLongitude());
            object.put(decode('\0', 8, 41).intern(), this.location.getAccuracy());
            // Millisecond values are divided by 1000.0 to give seconds, and Locale.US keeps a dot
            // as the decimal separator whatever the device locale.
            object.put(decode('\0', 10, 49).intern(),
                    String.format(Locale.US, decode('\u3912', 4, 59).intern(), Double.valueOf(this.timestamp / 1000.0)));
            object.put(decode('\u6301', 12, 63).intern(),
                    String.format(Locale.US, decode('\u3912', 4, 59).intern(),
                    Double.valueOf(this.location.getTime() / 1000.0)));
            String altitudeKey = decode('\0', 8, 75).intern();
            double altitude;
            if (!this.location.hasAltitude()) {
                // A missing altitude is written as -9999.0 rather than leaving the key out.
                altitude = -9999.0;
            } else {
                int next = state + 105;
                counter = next % 128;
                altitude = this.location.getAltitude();
                if (next % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            object.put(altitudeKey, altitude);
            // Missing speed and bearing are written as -1.0.
            object.put(decode('\uf318', 5, 83).intern(), this.location.hasSpeed() ? this.location.getSpeed() : -1.0);
            object.put(decode('\0', 7, 88).intern(), this.location.hasBearing() ? this.location.getBearing() : -1.0);
            object.put(decode('\0', 8, 95).intern(), this.location.getProvider());
            // Extras are read only for one provider, and only when the location has an extras
            // bundle.
            if (this.location.getProvider().equals(decode('\uf895', 3, 103).intern()) && this.location.getExtras() != null) {
                int next = state + 73;
                counter = next % 128;
                int extraInt = this.location.getExtras().getInt(Constants.EXTRA_INT_KEY, -1);
                if (next % 2 == 0) {
                    int quotient = 96 / 0;
                }
                // The getters default to -1, so a missing or non-positive extra leaves its key
                // out.
                if (extraInt > 0) {
                    object.put(decode('\0', 8, 106).intern(), extraInt);
                }
                float extraFloat = this.location.getExtras().getFloat(Constants.EXTRA_FLOAT_KEY, -1.0F);
                if (extraFloat > 0.0F) {
                    int step = counter + 3;
                    state = step % 128;
                    int stepParity = step % 2;
                    object.put(decode('\u91ed', 6, 114).intern(), extraFloat);
                }
            }
            object.put(decode('\u14d2', 3, 120).intern(), accuracy);
            JSONArray array = new JSONArray();
            Iterator<EncodedParam> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                int next = counter + 15;
                state = next % 128;
                EncodedParam entry = iterator.next();
                // Entries matching an excluded keyword are skipped; the rest are serialized
                // through their own toJson.
                boolean excluded = matchesExcludedKeyword(entry.encodedKey);
                if (next % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                if (excluded) {
                    continue;
                }
                array.put(entry.toJson());
                int step = state + 101;
                counter = step % 128;
                int stepParity = step % 2;
            }
            object.put(decode('\0', 8, 123).intern(), array);
            object.put(decode('\0', 14, 131).intern(), activitiesToJson());
            object.put(decode('\0', 13, 145).intern(), locationTypesToJson());
            object.put(decode('\0', 3, 158).intern(), this.note);
            return object;
        } catch (JSONException e) {
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode('\0', 52, 161).intern());
            // Callers receive null, not a partial object, when any put throws.
            return null;
        }
    }

    private JSONArray activitiesToJson() {
        JSONArray array = new JSONArray();
        for (UserStateActivityType type : this.activityTypes) {
            JSONObject object = new JSONObject();
            try {
                // Each type becomes a one-field object holding its enum name; if a put fails, that
                // type is skipped and the rest are still added.
                object.put(decode('\0', 12, 0).intern(), type.name());
                array.put(object);
            } catch (JSONException e) {
                continue;
            }
            int next = counter + 113;
            state = next % 128;
            if (next % 2 != 0) {}
        }
        return array;
    }

    private JSONArray locationTypesToJson() {
        JSONArray array = new JSONArray();
        Iterator<UserStateLocationType> iterator = this.locationTypes.iterator();
        int next = counter + 101;
        state = next % 128;
        if (next % 2 != 0) {}
        while (iterator.hasNext()) {
            UserStateLocationType type = iterator.next();
            JSONObject object = new JSONObject();
            try {
                // Same shape as the activity list: one object per location type, holding its enum
                // name.
                object.put(decode('\u3ce4', 12, 12).intern(), type.name());
                array.put(object);
            } catch (JSONException e) {
                continue;
            }
            int step = counter + 1;
            state = step % 128;
            if (step % 2 != 0) {}
        }
        return array;
    }

    // Decodes an obfuscated string from the shared character table
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int next = counter + 105;
            state = next % 128;
            int nextParity = next % 2;
            // Each character is the table entry at offset plus index, XORed with index times
            // xorKey and with key; the char cast keeps the low 16 bits. A call with length 8 and
            // offset 24 reads entries 24 to 31, and the next key starts at 32.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ key);
            index++;
            int step = state + 23;
            counter = step % 128;
            int stepParity = step % 2;
        }
        return new String(chars);
    }

    private static long xorKey = -5008597520932905867L;

    /**
     * Shared by every decode call; each call reads length entries starting at its offset.
     */
    private static char[] encodedChars = {};

    private static int counter = 1;

    private static int state;
}
