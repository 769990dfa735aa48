/*
 * Parses a JSON result holding a name, an optional gender, a probability and a count into a
 * NameGenderData, and hands it to the profile manager. The profile attribute is updated and
 * persisted only when that manager is enabled. Null or empty input and JSON parse errors are only
 * logged, and a log entry follows each handled payload. Every JSON key and log text comes from
 * decodeString. It permutes the literal's chars under a static key and then mixes each char from
 * index 4 on with the four leading ones.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;
import fenronor.pd.service.userprofile.attributes.gender.NameGenderData;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class NameGenderAttributeHandler implements NameGenderCallback {

    private UserProfileManager attributeHub;
    public Context context;

    public NameGenderAttributeHandler(Context context, UserProfileManager attributeHub) {
        this.context = context;
        this.attributeHub = attributeHub;
    }

    @Override
    public final void onNameGenderReceived(String nameGenderJson) {
        // Nothing is parsed or stored for a null or zero-length payload; the method logs once and
        // returns.
        if (nameGenderJson == null || nameGenderJson.length() == 0) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.General, decodeString("").intern(), decodeString("").intern(), decodeString("").intern());
            return;
        }
        try {
            JSONObject json = new JSONObject(nameGenderJson);
            NameGenderData nameGenderData = new NameGenderData();
            nameGenderData.name = json.get(decodeString("").intern()).toString();
            // Gender stays unset when its key maps to JSON null. The other keys have no such
            // check, so a missing one makes json.get throw a JSONException that the catch below
            // logs.
            if (!json.isNull(decodeString("").intern())) {
                nameGenderData.gender = json.get(decodeString("").intern()).toString();
            }
            // Probability and count are read back as text and then parsed, so both JSON numbers
            // and numeric strings work. A non-numeric string throws NumberFormatException, which
            // this catch does not handle.
            nameGenderData.probability = Float.valueOf(json.get(decodeString("").intern()).toString()).floatValue();
            nameGenderData.count = Integer.valueOf(json.get(decodeString("").intern()).toString());
            UserProfileManager userProfileManager = this.attributeHub;
            Object[] args = new Object[]{decodeString("").intern(), nameGenderData};
            // Only pushes the value into the profile when the manager accepts updates
            if (userProfileManager.enabled) {
                userProfileManager.attributes.get(UserProfileManager.unpackString("").intern()).update(args);
                // After the in-memory update the store is synced: an attribute found under the key
                // is written, otherwise the key is removed.
                AttributeStore attributeStore = userProfileManager.store;
                String key = UserProfileManager.unpackString("").intern();
                BaseAttribute attribute = userProfileManager.attributes.get(UserProfileManager.unpackString("").intern());
                if (attribute != null) {
                    attributeStore.store(key, attribute);
                } else {
                    attributeStore.remove(key);
                }
            }
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.General, decodeString("").intern(), decodeString("").intern(), decodeString("").intern());
        } catch (JSONException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.General, decodeString("").intern(), decodeString("").intern(), decodeString("").intern());
        }
    }

    /**
     * The key feeds both the permutation and the XOR mixing. decryptIndex and decryptState are
     * static and rewritten on each call, so calls from several threads share them.
     */
    private static long decryptKey = -253228927379566817L;
    private static int decryptIndex = 1;
    private static int decryptState;

    // Decodes an obfuscated string literal; the first four decoded chars seed the rest.
    private static String decodeString(String string) {
        Object source = string;
        int counter = decryptIndex + 67;
        decryptState = counter % 128;
        if (string != null) {
            int next = decryptIndex + 101;
            decryptState = next % 128;
            if (next % 2 != 0) {
                source = string.toCharArray();
                int trap = 80 / 0;
            } else {
                source = string.toCharArray();
            }
        }
        // BitPermutation reorders the chars under decryptKey. Positions 0 to 3 of its result serve
        // only as mixing input and are cut from the returned text.
        char[] unpermuted = BitPermutation.permuteChars(decryptKey, (char[]) source);
        int step = decryptIndex + 65;
        decryptState = step % 128;
        int i = 4;
        while (i < unpermuted.length) {
            int round = decryptState + 59;
            decryptIndex = round % 128;
            if (round % 2 == 0) {
                unpermuted[i] = (char) (unpermuted[i] | unpermuted[i * 5] | i % 4 / decryptKey);
                i += 54;
                continue;
            }
            // Each char from index 4 on is XORed with the leading char at i % 4 and with (i - 4)
            // times the key. The char cast keeps the low 16 bits.
            unpermuted[i] = (char) (unpermuted[i] ^ unpermuted[i % 4] ^ (i - 4) * decryptKey);
            i++;
        }
        // The result is four chars shorter than the permuted array.
        return new String(unpermuted, 4, unpermuted.length - 4);
    }
}
