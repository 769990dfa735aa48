/*
 * Rebuilds a ServiceSettings object from stored properties, and mirrors two values into the shared
 * SharedState singleton. loadConfig resolves every property key, and a few default strings, by
 * calling decode on a fixed slice of the static char table. It then reads each value through the
 * PropertiesReader with a per-field fallback. Five last-known positions are rebuilt as android
 * Location objects only when both coordinates differ from the -1000 sentinel. The static counters
 * branchState and branchShadow are rewritten by almost every call, so they are shared mutable
 * state across loads and threads.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.usersleepdetection.UserSleepDetection;
import fenronor.pd.internal.PropertiesReader;
import fenronor.pd.internal.SharedState;

import android.location.Location;

import java.nio.ByteBuffer;

public final class ConfigLoader {

    /**
     * Every update assigns a value taken modulo 128, so it stays in 0..127 as long as it starts
     * non-negative, and only its parity is tested.
     */
    private static int branchState = 1;
    /**
     * Mixed into each decoded char as index * decodeKey; only the low 16 bits of that product
     * survive the char cast.
     */
    private static long decodeKey = -2772042509451691593L;
    private static int branchShadow;
    /**
     * Holds 2262 chars, and decode reads contiguous slices of it. The slice offsets used in
     * loadConfig run back to back from 0, with each offset equal to the previous offset plus its
     * length, and the last slice (2260, length 2) ends exactly at 2262.
     */
    private static char[] encodedChars;

    static {
        try {
            char[] chars = new char[2262];
            // ByteBuffer.wrap defaults to big-endian order, so each pair of ISO-8859-1 bytes
            // becomes one char, high byte first; filling 2262 chars takes 4524 bytes.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 2262);
            encodedChars = chars;
        } catch (Throwable thrown) {
            // Any failure during class initialization is rethrown unchanged, not wrapped, so it
            // surfaces through ExceptionInInitializerError on first use of the class.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Neither argument is null-checked; settings, reader and reader.properties must all be
     * non-null. Each field is written in place, and fields with no matching property get the
     * fallback passed here, not their previous value.
     */
    public static void loadConfig(ServiceSettings settings, PropertiesReader reader) {
        int startSeed = branchShadow + 91;
        branchState = startSeed % 128;
        int startParity = startSeed % 2;
        // Decoded once and reused as the provider name for all five Location objects built below.
        String defaultProvider = decode('\ue655', 8, 207).intern();

        settings.scanStamp = reader.getLong(decode('\0', 13, 0).intern(), 0L);
        String scanModeKey = decode('\0', 12, 13).intern();
        // String-valued keys bypass the reader's typed getters and query reader.properties
        // directly, so a missing key yields "" here instead of null.
        settings.scanMode = reader.properties.getProperty(scanModeKey) != null
                ? reader.properties.getProperty(scanModeKey)
                : "";
        settings.scanPaused = reader.getBoolean(decode('\0', 19, 25).intern(), false);
        settings.fixAgeMillis = reader.getLong(decode('\0', 22, 44).intern(), 0L);
        // pendingReset lives on the shared singleton, so it is visible to other users of
        // SharedState as soon as this line runs.
        SharedState.getInstance().pendingReset = reader.getBoolean(decode('\ueb01', 35, 66).intern(), false);
        // Must stay after the fixAgeMillis read above, because it copies that already-loaded value
        // and not a separately stored one.
        SharedState.getInstance().wakeMillis = settings.fixAgeMillis;

        // The -1000 fallback acts as an "absent" marker, since valid latitudes lie in -90..90 and
        // longitudes in -180..180.
        float gpsLat = reader.getFloat(decode('\0', 26, 101).intern(), -1000.0F).floatValue();
        float gpsLng = reader.getFloat(decode('\0', 27, 127).intern(), -1000.0F).floatValue();
        float gpsAcc = reader.getFloat(decode('\0', 26, 154).intern(), -1.0F).floatValue();
        long gpsTime = reader.getLong(decode('\ude12', 27, 180).intern(), 0L);
        // Both coordinates must be present. For example, a stored latitude of 48.1 with no
        // longitude reads the longitude as -1000, so lastGpsFix is left untouched. Accuracy and
        // time do not gate the build, so a fix can be created with accuracy -1 and time 0.
        if (gpsLat != -1000.0F && gpsLng != -1000.0F) {
            settings.lastGpsFix = new Location(defaultProvider);
            settings.lastGpsFix.setLatitude(gpsLat);
            settings.lastGpsFix.setLongitude(gpsLng);
            settings.lastGpsFix.setAccuracy(gpsAcc);
            settings.lastGpsFix.setTime(gpsTime);
        }

        // Same sentinel scheme as the GPS block, using the next four consecutive table slices for
        // keys.
        float netLat = reader.getFloat(decode('\ue1d4', 19, 215).intern(), -1000.0F).floatValue();
        float netLng = reader.getFloat(decode('\ufb22', 20, 234).intern(), -1000.0F).floatValue();
        float netAcc = reader.getFloat(decode('\u978a', 19, 254).intern(), -1.0F).floatValue();
        long netTime = reader.getLong(decode('\0', 20, 273).intern(), 0L);
        if (netLat != -1000.0F && netLng != -1000.0F) {
            settings.lastNetworkFix = new Location(defaultProvider);
            settings.lastNetworkFix.setLatitude(netLat);
            settings.lastNetworkFix.setLongitude(netLng);
            settings.lastNetworkFix.setAccuracy(netAcc);
            settings.lastNetworkFix.setTime(netTime);
        }

        // Same sentinel scheme as the GPS block, for the passive fix.
        float pasLat = reader.getFloat(decode('\u2845', 18, 293).intern(), -1000.0F).floatValue();
        float pasLng = reader.getFloat(decode('\0', 19, 311).intern(), -1000.0F).floatValue();
        float pasAcc = reader.getFloat(decode('\ub1dd', 18, 330).intern(), -1.0F).floatValue();
        long pasTime = reader.getLong(decode('\0', 19, 348).intern(), 0L);
        if (pasLat != -1000.0F && pasLng != -1000.0F) {
            settings.lastPassiveFix = new Location(defaultProvider);
            settings.lastPassiveFix.setLatitude(pasLat);
            settings.lastPassiveFix.setLongitude(pasLng);
            settings.lastPassiveFix.setAccuracy(pasAcc);
            settings.lastPassiveFix.setTime(pasTime);
        }

        // Same sentinel scheme, for the cell fix.
        float cellLat = reader.getFloat(decode('\0', 24, 367).intern(), -1000.0F).floatValue();
        float cellLng = reader.getFloat(decode('\u2816', 25, 391).intern(), -1000.0F).floatValue();
        float cellAcc = reader.getFloat(decode('\0', 24, 416).intern(), -1.0F).floatValue();
        long cellTime = reader.getLong(decode('\uaf85', 25, 440).intern(), 0L);
        if (cellLat != -1000.0F && cellLng != -1000.0F) {
            settings.lastCellFix = new Location(defaultProvider);
            settings.lastCellFix.setLatitude(cellLat);
            settings.lastCellFix.setLongitude(cellLng);
            settings.lastCellFix.setAccuracy(cellAcc);
            settings.lastCellFix.setTime(cellTime);
        }

        // Same sentinel scheme, for the Wi-Fi fix.
        float wifiLat = reader.getFloat(decode('\0', 24, 465).intern(), -1000.0F).floatValue();
        float wifiLng = reader.getFloat(decode('\u6566', 25, 489).intern(), -1000.0F).floatValue();
        float wifiAcc = reader.getFloat(decode('\0', 24, 514).intern(), -1.0F).floatValue();
        long wifiTime = reader.getLong(decode('\u6b26', 25, 538).intern(), 0L);
        if (wifiLat != -1000.0F && wifiLng != -1000.0F) {
            settings.lastWifiFix = new Location(defaultProvider);
            settings.lastWifiFix.setLatitude(wifiLat);
            settings.lastWifiFix.setLongitude(wifiLng);
            settings.lastWifiFix.setAccuracy(wifiAcc);
            settings.lastWifiFix.setTime(wifiTime);
        }

        settings.gpsLockTime = reader.getLong(decode('\u38c1', 27, 563).intern(), 0L);
        settings.networkLockTime = reader.getLong(decode('\0', 13, 590).intern(), 0L);
        settings.wifiCount = reader.getInt(decode('\0', 26, 603).intern(), 0);
        settings.passiveLockTime = reader.getLong(decode('\ud365', 34, 629).intern(), 0L);
        // When this key is absent, wifiSsid stays "" and only the counter state changes.
        String wifiSsidKey = decode('\uf4dd', 14, 663).intern();
        String wifiSsid = "";
        if (reader.properties.getProperty(wifiSsidKey) == null) {
            int seed = branchState + 65;
            branchShadow = seed % 128;
            if (seed % 2 != 0) {
                // opaque branch: dereferences null on odd parity
                int length = ((Object[]) null).length;
            }
        } else {
            wifiSsid = reader.properties.getProperty(wifiSsidKey);
        }
        settings.wifiSsid = wifiSsid;
        settings.wifiDistance = reader.getDouble(decode('\0', 22, 677).intern(), 0.0).doubleValue();
        // -1 is the fallback for these three indices, unlike the 0 used for most other ints, so
        // the absent case is distinguishable from index 0.
        settings.cellCount = reader.getInt(decode('\0', 17, 699).intern(), -1);
        settings.cellIndex = reader.getInt(decode('\ufdb5', 22, 716).intern(), -1);
        settings.ringIndex = reader.getInt(decode('\ud8ef', 8, 738).intern(), -1);
        settings.minAccuracy = reader.getFloat(decode('\0', 13, 746).intern(), 0.0F).floatValue();
        // Falls back to -1, not 0, when no speed is stored.
        settings.averageSpeed = reader.getFloat(decode('\ue138', 21, 759).intern(), -1.0F).floatValue();
        settings.batteryLevel = reader.getFloat(decode('\ufdcc', 21, 780).intern(), 0.0F).floatValue();
        settings.distanceMeters = reader.getFloat(decode('\u9e52', 25, 801).intern(), 0.0F).floatValue();
        settings.index = reader.getInt(decode('\0', 21, 826).intern(), 0);
        settings.counter = reader.getInt(decode('\0', 16, 847).intern(), 0);
        settings.timeoutMillis = reader.getLong(decode('\u0baa', 17, 863).intern(), 0L);
        settings.useFallback = reader.getBoolean(decode('\0', 12, 880).intern(), false);
        settings.debugEnabled = reader.getBoolean(decode('\0', 15, 892).intern(), false);
        settings.connected = reader.getBoolean(decode('\u7ebe', 16, 907).intern(), false);
        settings.suspended = reader.getBoolean(decode('\u2969', 24, 923).intern(), false);
        settings.failed = reader.getBoolean(decode('\u7c90', 22, 947).intern(), false);
        String pathKey = decode('\uff29', 16, 969).intern();
        // Unlike the other string fields, the fallback here is a decoded default, not "".
        String pathDefault = decode('\0', 17, 985).intern();
        settings.pathFormat = reader.properties.getProperty(pathKey) != null
                ? reader.properties.getProperty(pathKey)
                : pathDefault;
        settings.initialized = reader.getBoolean(decode('\u0daa', 19, 1002).intern(), false);
        String formatKey = decode('\udd7b', 16, 1021).intern();
        // Decoded default of length 6, which is kept when formatKey has no property.
        String keyFormat = decode('\0', 6, 1037).intern();
        if (reader.properties.getProperty(formatKey) == null) {
            int seed = branchState + 27;
            branchShadow = seed % 128;
            if (seed % 2 != 0) {
                // opaque branch: dereferences null on odd parity
                ((ConfigLoader) null).hashCode();
            }
        } else {
            keyFormat = reader.properties.getProperty(formatKey);
        }
        settings.keyFormat = keyFormat;
        settings.throttled = reader.getBoolean(decode('\u028a', 19, 1043).intern(), false);
        settings.blocked = reader.getBoolean(decode('\0', 21, 1062).intern(), false);
        settings.sampling = reader.getBoolean(decode('\uaf6c', 22, 1083).intern(), false);
        settings.upgraded = reader.getBoolean(decode('\uc790', 23, 1105).intern(), false);
        settings.finished = reader.getBoolean(decode('\0', 20, 1128).intern(), false);
        settings.aborted = reader.getBoolean(decode('\u4132', 22, 1148).intern(), false);
        // Nonzero fallbacks: errorLevel becomes 6 and retryLimit becomes 10 when their keys are
        // missing.
        settings.errorLevel = reader.getInt(decode('\0', 14, 1170).intern(), 6);
        settings.retryLimit = reader.getInt(decode('\u29b0', 12, 1184).intern(), 10);
        settings.tracked = reader.getBoolean(decode('\ufe64', 10, 1196).intern(), false);
        settings.trackedSince = reader.getLong(decode('\0', 13, 1206).intern(), 0L);
        settings.cancelled = reader.getBoolean(decode('\ubad6', 17, 1219).intern(), false);
        settings.notified = reader.getBoolean(decode('\uc550', 18, 1236).intern(), false);
        String tagKey = decode('\u4efa', 15, 1254).intern();
        String tag = "";
        if (reader.properties.getProperty(tagKey) == null) {
            int seed = branchState + 7;
            branchShadow = seed % 128;
            if (seed % 2 != 0) {
                // opaque branch: dereferences null on odd parity
                int length = ((Object[]) null).length;
            }
        } else {
            tag = reader.properties.getProperty(tagKey);
        }
        settings.tag = tag;
        String categoryKey = decode('\u6f69', 11, 1269).intern();
        settings.category = reader.properties.getProperty(categoryKey) != null
                ? reader.properties.getProperty(categoryKey)
                : "";
        settings.rebooting = reader.getBoolean(decode('\u5442', 14, 1280).intern(), false);
        settings.uploading = reader.getBoolean(decode('\u5b24', 15, 1294).intern(), false);
        settings.collecting = reader.getBoolean(decode('\ud7f2', 16, 1309).intern(), false);
        settings.exporting = reader.getBoolean(decode('\u2f3a', 16, 1325).intern(), false);
        settings.compressed = reader.getBoolean(decode('\0', 16, 1341).intern(), false);
        settings.persisted = reader.getBoolean(decode('\0', 20, 1357).intern(), false);
        String hostKey = decode('\u01e4', 10, 1377).intern();
        settings.host = reader.properties.getProperty(hostKey) != null
                ? reader.properties.getProperty(hostKey)
                : "";
        String pathStrKey = decode('\0', 17, 1387).intern();
        String path = "";
        // Absent path leaves "" and only advances the counters.
        if (reader.properties.getProperty(pathStrKey) == null) {
            int seed = branchShadow + 43;
            branchState = seed % 128;
            int parity = seed % 2;
        } else {
            path = reader.properties.getProperty(pathStrKey);
        }
        settings.path = path;
        String queryKey = decode('\0', 14, 1404).intern();
        settings.query = reader.properties.getProperty(queryKey) != null
                ? reader.properties.getProperty(queryKey)
                : "";
        settings.roamingFlag = reader.getBoolean(decode('\u05d5', 9, 1418).intern(), false);

        // From here on, most long settings carry nonzero fallbacks, for example pollSeconds 15,
        // maxSamples 100, retentionHours 24, cooldownSeconds 120 and cacheSeconds 3600.
        settings.pollSeconds = reader.getLong(decode('\u99f7', 17, 1427).intern(), 15L);
        settings.maxSamples = reader.getLong(decode('\u926a', 17, 1444).intern(), 100L);
        settings.batchSize = reader.getLong(decode('\0', 23, 1461).intern(), 100L);
        settings.delayMillis = reader.getLong(decode('\0', 18, 1484).intern(), 0L);
        settings.retentionHours = reader.getLong(decode('\0', 16, 1502).intern(), 24L);
        settings.gpsTimeout = reader.getLong(decode('\0', 22, 1518).intern(), 15L);
        settings.networkTimeout = reader.getLong(decode('\u9bb8', 20, 1540).intern(), 15L);
        settings.passiveTimeout = reader.getLong(decode('\uea45', 17, 1560).intern(), 15L);
        settings.idleTimeout = reader.getLong(decode('\0', 18, 1577).intern(), 60L);
        settings.backoffSeconds = reader.getLong(decode('\u23c4', 19, 1595).intern(), 30L);
        settings.cooldownSeconds = reader.getLong(decode('\0', 24, 1614).intern(), 120L);
        settings.minDistance = reader.getLong(decode('\u152e', 24, 1638).intern(), 50L);
        settings.lastErrorTime = reader.getLong(decode('\0', 21, 1662).intern(), 0L);
        settings.maxRetries = reader.getInt(decode('\uc51c', 19, 1683).intern(), 5);
        settings.windowSeconds = reader.getLong(decode('\u2235', 22, 1702).intern(), 10L);
        settings.cacheSeconds = reader.getLong(decode('\0', 20, 1724).intern(), 3600L);
        settings.lastBootTime = reader.getLong(decode('\u7e06', 27, 1744).intern(), 0L);

        String userKey = decode('\u9cb8', 15, 1771).intern();
        String userId = "";
        // Here the counters advance only when the key is present, the reverse of the wifiSsid, tag
        // and path blocks.
        if (reader.properties.getProperty(userKey) != null) {
            userId = reader.properties.getProperty(userKey);
            int seed = branchShadow + 87;
            branchState = seed % 128;
            int parity = seed % 2;
        }
        settings.userId = userId;
        settings.firstBootTime = reader.getLong(decode('\uacb2', 26, 1786).intern(), 0L);
        settings.lastSeenTime = reader.getLong(decode('\u9453', 26, 1812).intern(), 0L);
        settings.firstSeenTime = reader.getLong(decode('\u3a03', 22, 1838).intern(), 0L);
        settings.batchEndTime = reader.getLong(decode('\0', 23, 1860).intern(), 0L);
        settings.batchStartTime = reader.getLong(decode('\0', 27, 1883).intern(), 0L);
        settings.lastSyncTime = reader.getLong(decode('\ub2f7', 32, 1910).intern(), 0L);
        settings.uptimeMillis = reader.getLong(decode('\0', 25, 1942).intern(), 0L);
        settings.sleepMillis = reader.getLong(decode('\0', 25, 1967).intern(), 0L);
        settings.wakeMillis = reader.getLong(decode('\0', 34, 1992).intern(), 0L);
        settings.nextCheck = reader.getLong(decode('\u71c9', 12, 2026).intern(), 0L);
        // The cast fails with ClassCastException if the stored object is of another type. A null
        // result passes the cast, and no fallback is supplied, so sleepStateInfo can end up null.
        settings.sleepStateInfo = (UserSleepDetection.UserSleepStateInfo) reader
                .getObject(decode('\u3473', 22, 2038).intern());
        settings.pendingReports = reader.getInt(decode('\0', 20, 2060).intern(), 0);
        settings.hasUpdates = reader.getBoolean(decode('\u56d0', 18, 2080).intern(), false);
        settings.lastSentTime = reader.getLong(decode('\ubdd5', 16, 2098).intern(), 0L);
        settings.sleepEnd = reader.getLong(decode('\u9e3e', 14, 2114).intern(), 0L);
        settings.cacheExpiry = reader.getLong(decode('\0', 28, 2128).intern(), 0L);
        settings.uploadTime = reader.getLong(decode('\0', 39, 2156).intern(), 0L);
        settings.sleepStart = reader.getLong(decode('\u2657', 26, 2195).intern(), 0L);

        String boxesKey = decode('\udc10', 25, 2221).intern();
        // parseBoundingBoxes always receives a non-null string, "" when the key is missing.
        settings.boundingBoxes = MobilityService.parseBoundingBoxes(reader.properties.getProperty(boxesKey) != null
                ? reader.properties.getProperty(boxesKey)
                : "");

        String tagSuffixKey = decode('\ub12a', 14, 2246).intern();
        // Two-char decoded default, kept only when tagSuffixKey has no property.
        String tagSuffix = decode('\ufe42', 2, 2260).intern();
        if (reader.properties.getProperty(tagSuffixKey) != null) {
            tagSuffix = reader.properties.getProperty(tagSuffixKey);
        } else {
            int seed = branchShadow + 41;
            branchState = seed % 128;
            if (seed % 2 == 0) {
                // opaque branch: dereferences null on even parity
                ((ConfigLoader) null).hashCode();
            }
        }
        settings.tagSuffix = tagSuffix;
    }

    // XORs a slice of the encoded table with a position-dependent key
    private static String decode(char key, int length, int offset) {
        // None of the counter arithmetic in this method affects the output, which depends only on
        // key, length, offset, encodedChars and decodeKey.
        int entrySeed = branchShadow + 63;
        branchState = entrySeed % 128;
        int entryParity = entrySeed % 2;
        // offset + length must not exceed 2262, or the table read throws
        // ArrayIndexOutOfBoundsException.
        char[] result = new char[length];
        int index = 0;
        int loopSeed = branchState + 125;
        branchShadow = loopSeed % 128;
        int loopParity = loopSeed % 2;
        for (; index < length; index++) {
            int stepSeed = branchState + 23;
            branchShadow = stepSeed % 128;
            int stepParity = stepSeed % 2;
            // At index 0 the product term is 0, so the first char is the table char XORed with key
            // alone. With key '\0' it is the table char unchanged. The long XOR is narrowed back
            // to char, keeping only the low 16 bits.
            result[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        // A fresh String is built on each call, so callers intern it to share one instance per
        // distinct key text.
        return new String(result);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, propagates without
     * being declared. The RuntimeException return type exists only so callers can write throw
     * rethrowUnchecked(x); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
