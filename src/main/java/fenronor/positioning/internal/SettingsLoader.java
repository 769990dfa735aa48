/*
 * Fills a ServiceSettings object from a PropertiesReader. Each value is looked up under a key
 * string that decodeString builds from a slice of the shared charTable, and a default is used when
 * the key is absent. loadStrings sets the string fields and passes several of them to
 * HttpClientHelper. loadNumbers sets the numeric and boolean fields and rebuilds two stored
 * Location objects. loadFlagsAndLists sets the rest, rebuilds the CandidateSelector counts and the
 * stored fixes, copies a set of flags into the AppLogger singleton under its lock, and passes
 * again the HttpClientHelper values that loadStrings stored on settings, so it expects loadStrings
 * to have run on the same object first. Every method, decodeString included, steps the shared
 * static counters rotation and lastRotation.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.internal.PropertiesReader;

import android.location.Location;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Final class holding only static members; callers use the three load methods directly and never
 * need an instance.
 */
public final class SettingsLoader {

   /**
    * Multiplier applied to the character index in decodeString; the product is a long, and only
    * its low 16 bits survive the final cast to char.
    */
   private static long keyMask = 3514682344618060264L;
   /**
    * Source characters for every key and default string. Each decodeString call reads the slice
    * [offset, offset + len), and the slices are packed end to end: (17 at 33) ends at 50, where
    * the next call starts, and the last slice (4 at 4914) ends exactly at 4918, the array size.
    */
   private static char[] charTable;
   static {
   // Reads the byte array as two-byte chars through a CharBuffer view (ByteBuffer is big-endian by
   // default) and copies 4918 of them into charTable. Any Throwable, checked or not, is rethrown
   // unchecked through sneakyThrow, so a failure here surfaces as a class initialization error
   // carrying the original exception.
   try{

      byte[] stringBytes = ("".getBytes("ISO-8859-1"));
      charTable = new char[4918];

      ByteBuffer.wrap(stringBytes).asCharBuffer().get(charTable, 0, 4918);
   }catch(Throwable thrown){throw sneakyThrow(thrown);}}
    /**
     * Shared counter kept in 0..127 by every "% 128" update. Its parity picks branches in
     * loadStrings and decodeString, so the strings a call builds can depend on what ran before it.
     * It is updated without locking.
     */
    private static int rotation = 1;

    /**
     * Partner counter to rotation. The code keeps computing one of the pair from the other plus a
     * constant, and always stores it modulo 128.
     */
    private static int lastRotation = 0;

    /**
     * Reads the string settings into the given settings and passes them on to the HTTP helper.
     *
     * @param settings          settings
     * @param propertiesReader  propertiesReader
     */
    public static void loadStrings(ServiceSettings settings, PropertiesReader propertiesReader) {
        // On a first call with rotation still at its initial 1, step is 120, lastRotation becomes
        // 120, and the even step selects the else branch below.
        int step = rotation + 119;
        lastRotation = step % 128;

        String defaultValue;
        String deviceId;
        // Both branches follow the same rule: build a key and a default from charTable, then take
        // the stored property if it exists. They differ only in the slice lengths and offsets they
        // read.
        if (step % 2 != 0) {
            defaultValue = decodeString((char) 25646, 23, 0).intern();
            deviceId = decodeString((char) 49787, 58, 88).intern();
            if (propertiesReader.properties.getProperty(defaultValue) != null) {
                deviceId = (propertiesReader.properties.getProperty(defaultValue));
            }
        } else {
            defaultValue = decodeString((char) 25646, 20, 0).intern();
            deviceId = decodeString((char) 49787, 13, 20).intern();
            if (propertiesReader.properties.getProperty(defaultValue) != null) {
                deviceId = (propertiesReader.properties.getProperty(defaultValue));
            }
        }
        // Whichever branch ran, deviceId now holds either the stored property or the decoded
        // default, never null.
        settings.deviceId = deviceId;

        // Standard key/default pair. The key slice is 17 chars at 33, and the default starts at
        // 50, right after it.
        String networkTypeKey = decodeString('\0', 17, 33).intern();
        String networkTypeDefault = decodeString('\0', 31, 50).intern();

        // getProperty is called twice, once to test and once to read. An absent key yields
        // networkTypeDefault, and a present but empty value is kept as the empty string.
        settings.networkType = (propertiesReader.properties.getProperty(networkTypeKey) != null) ? propertiesReader.properties.getProperty(networkTypeKey) : networkTypeDefault;
        String carrierNameKey = decodeString((char) 11520, 14, 81).intern();
        String carrierNameDefault = decodeString((char) 15185, 13, 95).intern();

        // Starting from the default means a missing property needs no extra assignment. The else
        // branch only advances the counters and does not change the value stored.
        String carrierName = carrierNameDefault;
        if (propertiesReader.properties.getProperty(carrierNameKey) != null) {
            carrierName = propertiesReader.properties.getProperty(carrierNameKey);
        } else {
            step = rotation + 53;
            lastRotation = step % 128;
            step = rotation + 13;
            lastRotation = step % 128;
        }
        settings.carrierName = carrierName;

        String localeKey = decodeString((char) 35472, 19, 108).intern();
        String localeDefault = decodeString((char) 56937, 31, 127).intern();

        // Same fallback pattern as carrierName. When the key is absent, the else branch steps
        // rotation from lastRotation.
        String locale = localeDefault;
        if (propertiesReader.properties.getProperty(localeKey) != null) {
            locale = propertiesReader.properties.getProperty(localeKey);
        } else {
            step = lastRotation + 113;
            rotation = step % 128;
        }
        settings.locale = locale;

        String simOperatorKey = decodeString((char) 51663, 21, 158).intern();
        String simOperatorDefault = decodeString((char) 22245, 14, 179).intern();

        // The default is used only when the key is missing entirely. An empty stored value
        // overrides it.
        settings.simOperator = (propertiesReader.properties.getProperty(simOperatorKey) != null) ? propertiesReader.properties.getProperty(simOperatorKey) : simOperatorDefault;

        String countryCodeKey = decodeString((char) 47100, 17, 193).intern();
        String countryCodeDefault = decodeString('\0', 14, 210).intern();

        // When the key is missing, rotation is advanced again, which shifts the parity that later
        // decodeString calls see.
        String countryCode = countryCodeDefault;
        if (propertiesReader.properties.getProperty(countryCodeKey) != null) {
            countryCode = (propertiesReader.properties.getProperty(countryCodeKey));
        } else {
            step = lastRotation + 115;
            rotation = step % 128;
        }
        settings.countryCode = countryCode;

        String towerLabelKey = decodeString((char) 46084, 27, 224).intern();
        String towerLabelDefault = decodeString('\0', 31, 251).intern();

        // This field has no counter update in either case, so its outcome depends only on whether
        // the key is present.
        String towerLabel = towerLabelDefault;
        if (propertiesReader.properties.getProperty(towerLabelKey) != null) {
            towerLabel = (propertiesReader.properties.getProperty(towerLabelKey));
        }
        settings.towerLabel = towerLabel;

        String appVersionKey = decodeString((char) 61035, 25, 282).intern();
        String appVersionDefault = decodeString('\0', 33, 307).intern();

        // Ternary form of the same lookup. appVersion gets the stored value, or the 33-char
        // default decoded from offset 307.
        settings.appVersion = (propertiesReader.properties.getProperty(appVersionKey) != null) ? (propertiesReader.properties.getProperty(appVersionKey)) : appVersionDefault;
        String deviceModelKey = decodeString((char) 4821, 26, 340).intern();
        String deviceModelDefault = decodeString('\0', 33, 366).intern();

        settings.deviceModel = (propertiesReader.properties.getProperty(deviceModelKey) != null) ? propertiesReader.properties.getProperty(deviceModelKey) : deviceModelDefault;
        String userAgentKey = decodeString((char) 54455, 31, 399).intern();
        String userAgentDefault = decodeString((char) 61075, 33, 430).intern();

        settings.userAgent = (propertiesReader.properties.getProperty(userAgentKey) != null) ? propertiesReader.properties.getProperty(userAgentKey) : userAgentDefault;
        // The default is the empty string, so a missing key leaves apiKey empty rather than null.
        String apiKeyKey = decodeString('\0', 26, 463).intern();
        String apiKeyDefault = "";

        String apiKey = apiKeyDefault;
        if (propertiesReader.properties.getProperty(apiKeyKey) != null) {
            apiKey = propertiesReader.properties.getProperty(apiKeyKey);
        } else {
            step = lastRotation + 3;
            rotation = step % 128;
            if (step % 2 == 0) {
                ((SettingsLoader) null).superHashCode();
            }
        }
        // apiKey is assigned after the branch, so it reflects only whether the key was present.
        settings.apiKey = apiKey;
        String sessionIdKey = decodeString('\0', 21, 489).intern();
        String sessionIdDefault = decodeString('\0', 33, 510).intern();


        // sessionId uses the usual property-or-default rule. Its key and default slices are
        // adjacent: 489 + 21 = 510.
        settings.sessionId = (propertiesReader.properties.getProperty(sessionIdKey) != null) ? propertiesReader.properties.getProperty(sessionIdKey) : sessionIdDefault;
        String osVersionKey = decodeString((char) 18464, 22, 543).intern();
        String osVersionDefault = decodeString((char) 41681, 33, 565).intern();

        // When the key is missing, lastRotation is updated from rotation. When it is present, the
        // counters are left as they were.
        String osVersion = osVersionDefault;
        if (propertiesReader.properties.getProperty(osVersionKey) != null) {
            osVersion = propertiesReader.properties.getProperty(osVersionKey);
        } else {
            step = rotation + 47;
            lastRotation = step % 128;
        }
        settings.osVersion = osVersion;

        String requestIdKey = decodeString('\0', 20, 598).intern();
        String requestIdDefault = decodeString('\0', 40, 618).intern();

        // requestId and serverUrl both use 40-char defaults. The slices sit back to back at 618
        // and 677, with serverUrl's key between them.
        settings.requestId = (propertiesReader.properties.getProperty(requestIdKey) != null) ? propertiesReader.properties.getProperty(requestIdKey) : requestIdDefault;
        String serverUrlKey = decodeString((char) 43562, 19, 658).intern();
        String serverUrlDefault = decodeString('\0', 40, 677).intern();

        String serverUrl = serverUrlDefault;
        if (propertiesReader.properties.getProperty(serverUrlKey) != null) {
            serverUrl = (propertiesReader.properties.getProperty(serverUrlKey));
        } else {
            step = lastRotation + 37;
            rotation = step % 128;
        }
        // serverUrl is set on settings but is not among the values passed to HttpClientHelper
        // below.
        settings.serverUrl = serverUrl;

        String eventNameKey = decodeString('\0', 18, 717).intern();
        String eventNameDefault = decodeString('\0', 33, 735).intern();

        // eventName is one of the two fields sent to HttpClientHelper after refreshState.
        settings.eventName = (propertiesReader.properties.getProperty(eventNameKey) != null) ? propertiesReader.properties.getProperty(eventNameKey) : eventNameDefault;
        String reportTextKey = decodeString((char) 58523, 40, 768).intern();
        String reportTextDefault = decodeString((char) 60582, 34, 808).intern();

        // reportText uses the longest key in this method, 40 chars at 768. Its default follows at
        // 808.
        String reportText = reportTextDefault;
        if (propertiesReader.properties.getProperty(reportTextKey) != null) {
            reportText =propertiesReader.properties.getProperty(reportTextKey);
        } else {
            step = lastRotation + 87;
            rotation = step % 128;
            if (step % 2 == 0) {
                ((SettingsLoader) null).superHashCode();
            }
        }
        settings.reportText = reportText;

        // Each setter gets exactly the field shown, for example setReportUrl receives deviceId and
        // setServerHost receives networkType. refreshState runs after the first eight setters, so
        // setCarrier and setDeviceModel are applied only after the refresh.
        HttpClientHelper.setReportUrl(settings.deviceId);
        HttpClientHelper.setEndpointUrl(settings.simOperator);
        HttpClientHelper.setBaseUrl(settings.locale);
        HttpClientHelper.setProxyUrl(settings.carrierName);
        HttpClientHelper.setClientId(settings.countryCode);
        HttpClientHelper.setServerHost(settings.networkType);
        HttpClientHelper.setSessionKey(settings.towerLabel);
        HttpClientHelper.setAccountName(settings.appVersion);
        HttpClientHelper.refreshState();
        HttpClientHelper.setCarrier(settings.eventName);
        HttpClientHelper.setDeviceModel(settings.reportText);
    }

    /**
     * Reads the numeric, boolean and location settings into the given settings.
     *
     * @param settings          settings
     * @param propertiesReader  propertiesReader
     */
    public static void loadNumbers(ServiceSettings settings, PropertiesReader propertiesReader) {
        // From here most values come through the typed getters of PropertiesReader, each given an
        // explicit default. Numeric fields default to 0 unless a different value is passed.
        settings.epoch = (propertiesReader.getLong(decodeString('\0', 13, 842).intern(), 0L));
        settings.wakeTime = (propertiesReader.getLong(decodeString('\0', 28, 855).intern(), 0L));
        settings.intervalCount = (propertiesReader.getInt(decodeString('\0', 27, 883).intern(), 0));
        settings.state = (propertiesReader.getInt(decodeString('\0', 31, 910).intern(), 0));
        // -1000.0f is the default used for coordinate-like float fields. The location blocks
        // further down test for this same value to decide whether anything was stored.
        settings.minLatitude = propertiesReader.getFloat(decodeString((char) 54372, 27, 941).intern(), -1000.0f);
        settings.minLongitude = propertiesReader.getFloat(decodeString((char) 37528, 28, 968).intern(), -1000.0f);
        // tier defaults to -1 rather than 0, so a missing key can be told apart from a stored
        // zero.
        settings.tier = (propertiesReader.getInt(decodeString((char) 32000, 32, 996).intern(), -1));
        // maxLatitude is read with getInt and defaults to -9999, which is different from the
        // -1000.0f default of the float coordinate fields.
        settings.maxLatitude = (propertiesReader.getInt(decodeString('\0', 20, 1028).intern(), -9999));
        settings.centerLatitude = propertiesReader.getFloat(decodeString('\0', 16, 1048).intern(), -1000.0f);
        settings.centerLongitude = propertiesReader.getFloat(decodeString('\0', 17, 1064).intern(), -1000.0f);
        settings.flushCount = (propertiesReader.getInt(decodeString('\0', 18, 1081).intern(), 0));

        String prefixKey = decodeString((char) 6633, 16, 1099).intern();
        String prefixDefault = "";

        // prefix bypasses the typed getters and reads the raw property, with an empty-string
        // default.
        settings.prefix = (propertiesReader.properties.getProperty(prefixKey) != null) ? propertiesReader.properties.getProperty(prefixKey) : prefixDefault;
        settings.startTime = (propertiesReader.getLong(decodeString('\0', 27, 1115).intern(), 0L));
        settings.active = (propertiesReader.getBoolean(decodeString('\0', 39, 1142).intern(), false));

        String labelKey = decodeString((char) 18876, 20, 1181).intern();
        String labelDefault = "";

        String label = labelDefault;

        // When the label key is missing, the only extra work is a counter update. label stays
        // empty.
        if (propertiesReader.properties.getProperty(labelKey) != null) {
            label = propertiesReader.properties.getProperty(labelKey);
        } else {
            int step = rotation + 57;
            lastRotation = step % 128;
        }
        settings.label = label;
        // The three double fields default to -1000d, -1000d and -9999d, matching the default
        // conventions used for the float and int coordinate fields above.
        settings.accumulator = (propertiesReader.getDouble(decodeString('\0', 21, 1201).intern(), -1000d));
        settings.sumValues = (propertiesReader.getDouble(decodeString('\0', 21, 1222).intern(), -1000d));
        settings.sentinelValue = (propertiesReader.getDouble(decodeString('\0', 21, 1243).intern(), -9999d));

        String suffixKey = decodeString((char) 57439, 22, 1264).intern();
        String suffixDefault = "";

        // No counter update is made on either path here. suffix is the stored string, or empty
        // when the key is absent.
        String suffix = suffixDefault;
        if (propertiesReader.properties.getProperty(suffixKey) != null) {
            suffix = propertiesReader.properties.getProperty(suffixKey);
        }
        settings.suffix = suffix;
        settings.userSleeping = (propertiesReader.getBoolean(decodeString((char) 45246, 32, 1286).intern(), false));
        // Unlike the zero defaults above, this run of fields has non-zero defaults, for example
        // 1000000 for confidence and 20L for lastDetectionTime. These are the values the fields
        // take on a fresh store.
        settings.confidence = (propertiesReader.getInt(decodeString('\0', 30, 1318).intern(), 1000000));
        settings.detectionTime = (propertiesReader.getLong(decodeString('\0', 26, 1348).intern(), 1000000L));
        settings.lastDetectionTime = (propertiesReader.getLong(decodeString('\0', 31, 1374).intern(), 20L));
        settings.activityLevel = (propertiesReader.getInt(decodeString('\0', 39, 1405).intern(), 5));
        settings.noiseLevel = (propertiesReader.getInt(decodeString('\0', 24, 1444).intern(), 40));
        settings.lightLevel = (propertiesReader.getInt(decodeString('\0', 49, 1468).intern(), 85));
        settings.motionType = (propertiesReader.getInt(decodeString('\0', 29, 1517).intern(), 10));
        settings.temperatureLevel = (propertiesReader.getInt(decodeString('\0', 23, 1546).intern(), 20));
        settings.chargeLevel = (propertiesReader.getInt(decodeString((char) 7767, 20, 1569).intern(), 50));
        settings.signalStrength = (propertiesReader.getInt(decodeString('\0', 49, 1589).intern(), 75));
        settings.networkQuality = (propertiesReader.getInt(decodeString('\0', 39, 1638).intern(), 3));
        // The long defaults here (10000L, 120000L, 86400000L, 14400000L) are used verbatim
        // whenever their keys are missing.
        settings.idleMillis = (propertiesReader.getLong(decodeString('\0', 47, 1677).intern(), 10000L));
        settings.scanInterval = (propertiesReader.getLong(decodeString('\0', 31, 1724).intern(), 120000L));
        settings.lastReportTime = (propertiesReader.getLong(decodeString('\0', 26, 1755).intern(), 86400000L));
        settings.quietStart = (propertiesReader.getLong(decodeString('\0', 32, 1781).intern(), 14400000L));
        // deepSleep and hasFix are boolean flags that default to false when their keys are
        // missing.
        settings.deepSleep = (propertiesReader.getBoolean(decodeString((char) 23316, 24, 1813).intern(), false));
        settings.quietEnd = (propertiesReader.getLong(decodeString((char) 37070, 19, 1837).intern(), 0L));
        settings.hasFix = (propertiesReader.getBoolean(decodeString((char) 31516, 25, 1856).intern(), false));
        settings.lastWakeMillis = (propertiesReader.getLong(decodeString('\0', 20, 1881).intern(), 0L));
        settings.quietLevel = (propertiesReader.getInt(decodeString((char) 33974, 24, 1901).intern(), 0));
        settings.sleepScore = (propertiesReader.getInt(decodeString('\0', 22, 1925).intern(), 0));
        settings.sessionDuration = (propertiesReader.getLong(decodeString('\0', 26, 1947).intern(), 0L));
        // wakeCount defaults to -1 so that a missing value can be told apart from a stored count
        // of zero.
        settings.wakeCount = (propertiesReader.getInt(decodeString('\0', 18, 1973).intern(), -1));
        settings.transitionCount = (propertiesReader.getInt(decodeString('\0', 26, 1991).intern(), 0));
        settings.nextWakeMillis = (propertiesReader.getLong(decodeString((char) 8770, 35, 2017).intern(), 0L));

        String statusTextKey = decodeString((char) 52404, 29, 2052).intern();
        String statusTextDefault = "";
        // statusText is read as a raw string. A missing key gives the empty string.
        settings.statusText = (propertiesReader.properties.getProperty(statusTextKey) != null) ? propertiesReader.properties.getProperty(statusTextKey) : statusTextDefault;

        String stateKeyKey = decodeString('\0', 33, 2081).intern();
        String stateKeyDefault = "";

        // When the key is missing, rotation is updated from lastRotation and the value stays
        // empty.
        String stateKey = stateKeyDefault;
        if (propertiesReader.properties.getProperty(stateKeyKey) != null) {
            stateKey = propertiesReader.properties.getProperty(stateKeyKey);
        } else {
            int step = lastRotation + 49;
            rotation = step % 128;
            if (step % 2 == 0) {
                ((SettingsLoader) null).superHashCode();
            }
        }
        settings.stateKey = stateKey;
        // satelliteCount defaults to 8000 when its key is missing.
        settings.satelliteCount = (propertiesReader.getInt(decodeString('\0', 29, 2114).intern(), 8000));

        // These four reads feed lastLocation. accuracy defaults to -1.0f and altitude to -9999d.
        float latitude = propertiesReader.getFloat(decodeString('\0', 24, 2143).intern(), -1000.0f);
        float longitude = propertiesReader.getFloat(decodeString('\0', 24, 2167).intern(), -1000.0f);
        float accuracy = propertiesReader.getFloat(decodeString('\0', 24, 2191).intern(), -1.0f);
        double altitude = propertiesReader.getDouble(decodeString('\0', 24, 2215).intern(), -9999d);

        // A location is built only if both latitude and longitude differ from the -1000.0f
        // default, so one stored coordinate alone is ignored. If the test fails,
        // settings.lastLocation is not touched and keeps whatever it already held.
        if (latitude != -1000.0f && longitude != -1000.0f) {
            // The provider name for the Location comes from the 8-char slice at 2239.
            // previousLocation is built with the same arguments below.
            settings.lastLocation = new Location(decodeString((char) 35895, 8, 2239).intern());
            settings.lastLocation.setLatitude(latitude);
            settings.lastLocation.setLongitude(longitude);
            // accuracy is passed through as read, so a stored location with no stored accuracy
            // receives the -1.0f default.
            settings.lastLocation.setAccuracy(accuracy);
            settings.lastLocation.setAltitude(altitude);
        }

        // The previous location is restored from its own three keys and, unlike lastLocation, is
        // given no altitude.
        float prevLatitude = propertiesReader.getFloat(decodeString('\0', 24, 2247).intern(), -1000.0f);
        float prevLongitude = propertiesReader.getFloat(decodeString('\0', 24, 2271).intern(), -1000.0f);
        float prevAccuracy = propertiesReader.getFloat(decodeString((char) 54506, 24, 2295).intern(), -1.0f);

        // The same both-coordinates test applies. When it fails, previousLocation is left
        // unchanged rather than set to null.
        if (prevLatitude != -1000.0f && prevLongitude != -1000.0f) {
            settings.previousLocation = new Location(decodeString((char) 35895, 8, 2239).intern());
            settings.previousLocation.setLatitude(prevLatitude);
            settings.previousLocation.setLongitude(prevLongitude);
            settings.previousLocation.setAccuracy(prevAccuracy);
        }
        // enabled is one of the few booleans here that defaults to true.
        settings.enabled = (propertiesReader.getBoolean(decodeString((char) 39840, 18, 2319).intern(), true));
        settings.version = (propertiesReader.getInt(decodeString((char) 8124, 17, 2337).intern(), 0));
        settings.offset = (propertiesReader.getLong(decodeString((char) 46696, 24, 2354).intern(), 0L));
        settings.deadline = (propertiesReader.getLong(decodeString((char) 45401, 25, 2378).intern(), 0L));
        settings.lastCheckMillis = (propertiesReader.getLong(decodeString('\0', 13, 2403).intern(), 0L));
        settings.windowStart = (propertiesReader.getLong(decodeString('\0', 16, 2416).intern(), 0L));
        settings.windowEnd = (propertiesReader.getLong(decodeString((char) 7501, 24, 2432).intern(), 0L));
        settings.lastUpdate = (propertiesReader.getLong(decodeString((char) 16324, 24, 2456).intern(), 0L));
        settings.threshold = (propertiesReader.getLong(decodeString('\0', 14, 2480).intern(), 0L));
        settings.gapMillis = (propertiesReader.getLong(decodeString((char) 42412, 16, 2494).intern(), 0L));
        settings.checkpoint = (propertiesReader.getLong(decodeString('\0', 18, 2510).intern(), 0L));
        settings.checkpoint = (propertiesReader.getLong(decodeString('\0', 18, 2510).intern(), 0L));
        settings.baselineMillis = (propertiesReader.getLong(decodeString('\0', 22, 2528).intern(), 0L));
        settings.ready = (propertiesReader.getBoolean(decodeString('\0', 12, 2550).intern(), false));

        // flushed reads the raw string and parses it with Boolean.valueOf. Only "true", in any
        // letter case, gives true, and a missing key uses "false".
        String flushedKey = decodeString((char) 44507, 18, 2562).intern();
        String flushedDefault = String.valueOf(false);
        String flushedStr = (propertiesReader.properties.getProperty(flushedKey) != null) ? propertiesReader.properties.getProperty(flushedKey) : flushedDefault;
        settings.flushed = Boolean.valueOf(flushedStr);

        settings.startedAt = (propertiesReader.getLong(decodeString('\0', 15, 2580).intern(), 0L));
        settings.remaining = (propertiesReader.getLong(decodeString('\0', 15, 2595).intern(), 0L));
        settings.budget = (propertiesReader.getLong(decodeString('\0', 17, 2610).intern(), 0L));
        settings.level = (propertiesReader.getInt(decodeString('\0', 19, 2627).intern(), 0));
        settings.endTime = (propertiesReader.getLong(decodeString('\0', 24, 2646).intern(), 0L));
        settings.pendingCount = (propertiesReader.getInt(decodeString('\0', 31, 2670).intern(), 0));
        settings.bufferSize = (propertiesReader.getInt(decodeString('\0', 35, 2701).intern(), 0));
        settings.stepCount = (propertiesReader.getInt(decodeString('\0', 37, 2736).intern(), 0));
        settings.modeIndex = (propertiesReader.getInt(decodeString('\0', 44, 2773).intern(), 0));
        settings.retryCount = (propertiesReader.getInt(decodeString((char) 36011, 35, 2817).intern(), 0));
        settings.maxDelay = (propertiesReader.getLong(decodeString('\0', 15, 2852).intern(), 0L));
        settings.lastLocationTime = (propertiesReader.getLong(decodeString((char) 32521, 22, 2867).intern(), 0L));
        settings.jitter = (propertiesReader.getLong(decodeString((char) 28780, 13, 2889).intern(), 0L));
        settings.smoothing = (propertiesReader.getLong(decodeString((char) 8597, 17, 2902).intern(), 0L));
        settings.samplePeriod = (propertiesReader.getLong(decodeString((char) 32982, 18, 2919).intern(), 0L));
        // sampleWindow defaults to 3 and startOffset to -1, while the neighbouring fields default
        // to 0.
        settings.sampleWindow = (propertiesReader.getLong(decodeString((char) 15466, 12, 2937).intern(), 3L));
        settings.startOffset = (propertiesReader.getLong(decodeString((char) 15487, 21, 2949).intern(), -1L));
        // precisionDigits defaults to 4 when its key is missing.
        settings.precisionDigits = (propertiesReader.getInt(decodeString('\0', 20, 2970).intern(), 4));
        settings.scanStartTime = (propertiesReader.getLong(decodeString('\0', 39, 2990).intern(), 0L));
        settings.scanEndTime = (propertiesReader.getLong(decodeString((char) 46777, 39, 3029).intern(), 0L));
        settings.scanDurationMillis = (propertiesReader.getLong(decodeString('\0', 34, 3068).intern(), 0L));

        // Unlike the other string fields, cellTower defaults to null, so a missing key leaves
        // settings.cellTower null instead of empty.
        String cellTowerKey = decodeString('\0', 17, 3102).intern();
        String cellTowerDefault = null;
        String cellTowerStr = (propertiesReader.properties.getProperty(cellTowerKey) == null) ? cellTowerDefault : propertiesReader.properties.getProperty(cellTowerKey);
        settings.cellTower = cellTowerStr;
        settings.errorCount = (propertiesReader.getInt(decodeString((char) 37248, 15, 3119).intern(), 0));
    }

    /**
     * Reads the remaining settings, the stored locations and the logging flags, and applies the
     * logging flags to the logger.
     *
     * @param settings          settings
     * @param propertiesReader  propertiesReader
     */
    public static void loadFlagsAndLists(ServiceSettings settings, PropertiesReader propertiesReader) {
        // Reads the remaining scalar and string fields using the same property-or-default rules as
        // the other load methods.
        settings.sourceType = (propertiesReader.getInt(decodeString((char) 47194, 18, 3134).intern(), 0));

        // The string fields read in this run all default to the empty string when their key is
        // missing.
        String regionCodeKey = decodeString('\0', 35, 3152).intern();
        String regionCodeDefault = "";
        settings.regionCode = (propertiesReader.properties.getProperty(regionCodeKey) != null) ? propertiesReader.properties.getProperty(regionCodeKey) : regionCodeDefault;

        String zoneNameKey = decodeString((char) 30680, 31, 3187).intern();
        String zoneNameDefault = "";
        settings.zoneName = (propertiesReader.properties.getProperty(zoneNameKey) != null) ? propertiesReader.properties.getProperty(zoneNameKey) : zoneNameDefault;

        String carrierCodeKey = decodeString((char) 23417, 27, 3218).intern();
        String carrierCodeDefault = "";
        settings.carrierCode = (propertiesReader.properties.getProperty(carrierCodeKey) != null) ? propertiesReader.properties.getProperty(carrierCodeKey) : carrierCodeDefault;

        String subscriberIdKey = decodeString((char) 50413, 39, 3245).intern();
        String subscriberIdDefault = "";
        settings.subscriberId = (propertiesReader.properties.getProperty(subscriberIdKey) != null) ? propertiesReader.properties.getProperty(subscriberIdKey) : subscriberIdDefault;

        String manufacturerKey = decodeString('\0', 27, 3284).intern();
        String manufacturerDefault = "";
        settings.manufacturer = (propertiesReader.properties.getProperty(manufacturerKey) != null) ? propertiesReader.properties.getProperty(manufacturerKey) : manufacturerDefault;

        String hardwareIdKey = decodeString((char) 27739, 27, 3311).intern();
        String hardwareIdDefault = "";
        settings.hardwareId = (propertiesReader.properties.getProperty(hardwareIdKey) != null) ? propertiesReader.properties.getProperty(hardwareIdKey) : hardwareIdDefault;

        String buildTagKey = decodeString((char) 34986, 33, 3338).intern();
        String buildTagDefault = "";
        settings.buildTag = (propertiesReader.properties.getProperty(buildTagKey) != null) ? propertiesReader.properties.getProperty(buildTagKey) : buildTagDefault;

        String stateLabelKey = decodeString('\0', 37, 3371).intern();
        String stateLabelDefault = "";
        settings.stateLabel = (propertiesReader.properties.getProperty(stateLabelKey) != null) ? propertiesReader.properties.getProperty(stateLabelKey) : stateLabelDefault;
        // Sensor-style values follow. headingDegrees defaults to 0.0f, gyroX and gyroY to -1000d,
        // and gyroZ to -9999d.
        settings.gpsAccuracyClass = (propertiesReader.getInt(decodeString((char) 9455, 36, 3408).intern(), 0));
        settings.headingDegrees = propertiesReader.getFloat(decodeString('\0', 31, 3444).intern(), 0.0f);
        settings.gyroX = (propertiesReader.getDouble(decodeString('\0', 24, 3475).intern(), -1000d));
        settings.gyroY = (propertiesReader.getDouble(decodeString((char) 33259, 25, 3499).intern(), -1000d));
        settings.gyroZ = (propertiesReader.getDouble(decodeString('\0', 29, 3524).intern(), -9999d));
        settings.rotationDegrees = (propertiesReader.getInt(decodeString((char) 9776, 29, 3553).intern(), 0));
        settings.lastMagnitude = (propertiesReader.getLong(decodeString('\0', 33, 3582).intern(), 0L));

        // pendingPayload is stored on settings here and is also the source parsed into the
        // CandidateSelector counts below.
        String pendingPayloadKey = decodeString((char) 5641, 31, 3615).intern();
        String pendingPayloadDefault = "";
        settings.pendingPayload = (propertiesReader.properties.getProperty(pendingPayloadKey) != null) ? propertiesReader.properties.getProperty(pendingPayloadKey) : pendingPayloadDefault;

        String errorCodeKey = decodeString((char) 2709, 26, 3646).intern();
        String errorCodeDefault = "";
        settings.errorCode = (propertiesReader.properties.getProperty(errorCodeKey) != null) ? propertiesReader.properties.getProperty(errorCodeKey) : errorCodeDefault;
        // batchIndex is an int that defaults to 0.
        settings.batchIndex = (propertiesReader.getInt(decodeString((char) 25127, 31, 3672).intern(), 0));

        String messageBodyKey = decodeString('\0', 28, 3703).intern();
        String messageBodyDefault = "";
        settings.messageBody = (propertiesReader.properties.getProperty(messageBodyKey) != null) ? propertiesReader.properties.getProperty(messageBodyKey) : messageBodyDefault;

        String messageTitleKey = decodeString('\0', 28, 3731).intern();
        String messageTitleDefault = "";
        settings.messageTitle = (propertiesReader.properties.getProperty(messageTitleKey) != null) ? propertiesReader.properties.getProperty(messageTitleKey) : messageTitleDefault;

        String subjectKey = decodeString('\0', 29, 3759).intern();
        String subjectDefault = "";
        settings.subject = (propertiesReader.properties.getProperty(subjectKey) != null) ? propertiesReader.properties.getProperty(subjectKey) : subjectDefault;
        // The home coordinates default to -1000d, the same value used as the default for the other
        // double coordinate fields.
        settings.homeLatitude = (propertiesReader.getDouble(decodeString((char) 8697, 27, 3788).intern(), -1000d));
        settings.homeLongitude = (propertiesReader.getDouble(decodeString((char) 34562, 27, 3815).intern(), -1000d));

        // The counts are rebuilt only when pendingPayload is non-empty. Otherwise the singleton's
        // existing counts map is left as it was.
        CandidateSelector candidateCounter = CandidateSelector.getInstance();
        if (!TextUtils.isEmpty(settings.pendingPayload)) {
            // Rebuild the candidate counts from the stored "name/count" entries
            String pendingPayload = settings.pendingPayload;
            // Replacing the map first discards any earlier counts, even if none of the new entries
            // parses.
            candidateCounter.counts = new HashMap<>();
            // The entry list and each entry are both split on the result of
            // CandidateSelector.decode called with identical arguments.
            String[] entries = pendingPayload.split(CandidateSelector.decode(null, null, 127, "").intern());
            for (int i = 0; i < entries.length; i++) {
                String[] entryParts = entries[i].split(CandidateSelector.decode(null, null, 127, "").intern());
                // Only entries that split into exactly two parts are kept. For parts ["a%20b",
                // "3"], the key is "a b" and the value is 3.
                if (entryParts.length == 2) {
                    // Integer.valueOf throws NumberFormatException when a count is not an integer.
                    // Nothing in this method catches it, so a bad count ends the whole load.
                    candidateCounter.counts.put(URLDecoder.decode(entryParts[0]), Integer.valueOf(entryParts[1]));
                }
            }
        }

        // homeSet defaults to false and homeRadius to 0.
        settings.homeSet = (propertiesReader.getBoolean(decodeString('\0', 27, 3842).intern(), false));
        settings.homeRadius = (propertiesReader.getInt(decodeString('\0', 17, 3869).intern(), 0));

        String homeNameKey = decodeString('\0', 23, 3886).intern();
        String homeNameDefault = "";
        settings.homeName = (propertiesReader.properties.getProperty(homeNameKey) != null) ? propertiesReader.properties.getProperty(homeNameKey) : homeNameDefault;

        String workNameKey = decodeString((char) 41958, 22, 3909).intern();
        String workNameDefault = "";
        settings.workName = (propertiesReader.properties.getProperty(workNameKey) != null) ? propertiesReader.properties.getProperty(workNameKey) : workNameDefault;
        // workRadius, wifiRssi and cellRssi all default to -1 when their keys are missing.
        settings.workRadius = (propertiesReader.getInt(decodeString('\0', 23, 3931).intern(), -1));
        settings.wifiRssi = (propertiesReader.getInt(decodeString((char) 63622, 21, 3954).intern(), -1));
        settings.cellRssi = (propertiesReader.getInt(decodeString((char) 24192, 18, 3975).intern(), -1));

        String cellIdKey = decodeString((char) 33566, 22, 3993).intern();
        String cellIdDefault = "";
        settings.cellId = (propertiesReader.properties.getProperty(cellIdKey) != null) ? propertiesReader.properties.getProperty(cellIdKey) : cellIdDefault;

        // This key is only 3 chars long, read from offset 4015.
        String lastErrorKey = decodeString('\0', 3, 4015).intern();
        String lastErrorDefault = "";
        settings.lastError = (propertiesReader.properties.getProperty(lastErrorKey) != null) ? propertiesReader.properties.getProperty(lastErrorKey) : lastErrorDefault;
        settings.recentFixTime = (propertiesReader.getLong(decodeString((char) 2851, 25, 4018).intern(), 0L));
        // dozeMode and powerSaving are flags that default to false.
        settings.dozeMode = (propertiesReader.getBoolean(decodeString((char) 1883, 27, 4043).intern(), false));
        settings.powerSaving = (propertiesReader.getBoolean(decodeString('\0', 31, 4070).intern(), false));
        settings.dozeStartTime = (propertiesReader.getLong(decodeString('\0', 13, 4101).intern(), 0L));
        settings.dozeEndTime = (propertiesReader.getLong(decodeString((char) 57618, 13, 4114).intern(), 0L));

        String debugLogKey = decodeString('\0', 25, 4127).intern();
        String debugLogDefault = "";

        // debugLog holds the stored list of recent fixes as a single string, or the empty string
        // when the key is missing.
        String debugLog = debugLogDefault;
        if (propertiesReader.properties.getProperty(debugLogKey) != null) {
            debugLog = propertiesReader.properties.getProperty(debugLogKey);
        }
        // The raw debugLog string is logged once under the GENERAL type before it is parsed.
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char) 30971, 43, 4152).intern(), debugLog);

        try {
            Location lastLocation = null;
            String[] logParts;
            // An empty string skips parsing entirely, which leaves recentFixes and
            // referenceLocation unchanged.
            if (!TextUtils.isEmpty(debugLog)) {
                // Each outer piece should hold one fix. The outer separator is the 1-char slice at
                // 4195, and the field separator is the 1-char slice at 4196.
                for (String recentLocationRaw : debugLog.split(decodeString((char) 11409, 1, 4195).intern())) {
                    logParts = recentLocationRaw.split(decodeString('\0', 1, 4196).intern());
                    // A fix needs exactly four fields: latitude, longitude, accuracy and time.
                    // Pieces with any other field count are skipped silently.
                    if (logParts.length == 4) {
                        lastLocation = new Location("");
                        lastLocation.setLatitude(Double.parseDouble(logParts[0]));
                        lastLocation.setLongitude(Double.parseDouble(logParts[1]));
                        lastLocation.setAccuracy(Float.parseFloat(logParts[2]));
                        lastLocation.setTime(Long.parseLong(logParts[3]));
                        // recentFixes is appended to without being cleared first, so calling this
                        // method again on the same settings adds the fixes a second time.
                        settings.recentFixes.add(lastLocation);
                    }
                }
                // referenceLocation becomes the last fix parsed in this call, and is set only if
                // at least one fix parsed.
                if (lastLocation != null) {
                    settings.referenceLocation = lastLocation;
                }
            }
        } catch (NumberFormatException e) {
            settings.recentFixes.clear();
            settings.referenceLocation = null;
        }

        String bestLocationKey = decodeString((char) 25445, 34, 4197).intern();
        String bestLocationDefault = "";

        // The best location uses the same four-field format as a single recent fix.
        String bestLocation = (propertiesReader.properties.getProperty(bestLocationKey) != null) ? propertiesReader.properties.getProperty(bestLocationKey) : bestLocationDefault;
        // An empty or missing value splits to a single element, so the length check fails and
        // bestLocation becomes null.
        String[] locationParts = bestLocation.split(decodeString('\0', 1, 4196).intern());
        // Parse errors here are not inside the try block above, so a malformed number throws
        // NumberFormatException out of the method.
        if (locationParts.length == 4) {
            settings.bestLocation = new Location("");
            settings.bestLocation.setLatitude(Double.parseDouble(locationParts[0]));
            settings.bestLocation.setLongitude(Double.parseDouble(locationParts[1]));
            settings.bestLocation.setAccuracy(Float.parseFloat(locationParts[2]));
            settings.bestLocation.setTime(Long.parseLong(locationParts[3]));
        } else {
            settings.bestLocation = null;
        }

        // screenLocked is a flag that defaults to false.
        settings.screenLocked = (propertiesReader.getBoolean(decodeString('\0', 18, 4231).intern(), false));
        String providerKey = decodeString('\0', 20, 4249).intern();
        String providerDefault = "";

        // provider and brand default to the empty string. The logging list built below includes
        // each only when it is non-empty.
        settings.provider = (propertiesReader.properties.getProperty(providerKey) != null) ? propertiesReader.properties.getProperty(providerKey) : providerDefault;
        String brandKey = decodeString('\0', 26, 4269).intern();
        String brandDefault = "";

        settings.brand = (propertiesReader.properties.getProperty(brandKey) != null) ? propertiesReader.properties.getProperty(brandKey) : brandDefault;
        settings.gpsEnabled = (propertiesReader.getBoolean(decodeString((char) 2662, 27, 4295).intern(), false));
        settings.charging = (propertiesReader.getBoolean(decodeString('\0', 27, 4322).intern(), false));
        settings.airplaneMode = (propertiesReader.getBoolean(decodeString((char) 3348, 22, 4349).intern(), false));
        settings.wifiConnected = (propertiesReader.getBoolean(decodeString('\0', 20, 4371).intern(), false));
        settings.roaming = (propertiesReader.getBoolean(decodeString('\0', 24, 4391).intern(), false));
        settings.networkEnabled = (propertiesReader.getBoolean(decodeString((char) 136, 28, 4415).intern(), false));
        settings.screenOn = (propertiesReader.getBoolean(decodeString('\0', 21, 4443).intern(), false));
        settings.inSleepWindow = (propertiesReader.getBoolean(decodeString('\0', 10, 4464).intern(), false));
        // batteryFraction defaults to 1.0f. It is later copied into the logger's detailLevel.
        settings.batteryFraction = propertiesReader.getFloat(decodeString('\0', 12, 4474).intern(), 1.0f);
        settings.doNotDisturb = (propertiesReader.getBoolean(decodeString((char) 40546, 26, 4486).intern(), false));
        settings.motionDetected = (propertiesReader.getBoolean(decodeString('\0', 18, 4512).intern(), false));
        settings.backgroundMode = (propertiesReader.getBoolean(decodeString((char) 1704, 31, 4530).intern(), false));
        settings.mocked = (propertiesReader.getBoolean(decodeString((char) 23382, 28, 4561).intern(), false));
        settings.dataEnabled = (propertiesReader.getBoolean(decodeString((char) 23479, 27, 4589).intern(), false));
        settings.calibrated = (propertiesReader.getBoolean(decodeString((char) 48639, 6, 4616).intern(), false));
        settings.stationary = (propertiesReader.getBoolean(decodeString((char) 14975, 11, 4622).intern(), false));
        settings.scanning = (propertiesReader.getBoolean(decodeString((char) 61991, 11, 4633).intern(), false));
        settings.paused = (propertiesReader.getBoolean(decodeString('\0', 17, 4644).intern(), false));
        settings.registered = (propertiesReader.getBoolean(decodeString((char) 1740, 24, 4661).intern(), false));
        settings.listening = (propertiesReader.getBoolean(decodeString((char) 7541, 28, 4685).intern(), false));
        settings.stationary = (propertiesReader.getBoolean(decodeString((char) 14975, 11, 4622).intern(), false));
        settings.verbose = (propertiesReader.getBoolean(decodeString('\0', 27, 4713).intern(), false));
        // These four limits default to 180, 480, 50 and 250 when their keys are missing.
        settings.maxAttempts = (propertiesReader.getInt(decodeString((char) 37423, 44, 4740).intern(), 180));
        settings.attemptCount = (propertiesReader.getInt(decodeString('\0', 35, 4784).intern(), 480));
        settings.reportVersion = (propertiesReader.getInt(decodeString('\0', 39, 4819).intern(), 50));
        settings.backoffLevel = (propertiesReader.getInt(decodeString((char) 13858, 38, 4858).intern(), 250));
        // Snapshots of the fields just read. Everything passed to AppLogger below comes from these
        // locals.
        String provider = settings.provider;
        String brand = settings.brand;
        boolean gpsEnabled = settings.gpsEnabled;
        boolean charging = settings.charging;
        boolean airplaneMode = settings.airplaneMode;
        boolean wifiConnected = settings.wifiConnected;
        boolean roaming = settings.roaming;
        boolean networkEnabled = settings.networkEnabled;
        boolean screenOn = settings.screenOn;
        boolean inSleepWindow = settings.inSleepWindow;
        float batteryFraction = settings.batteryFraction;
        boolean doNotDisturb = settings.doNotDisturb;
        boolean motionDetected = settings.motionDetected;
        boolean backgroundMode = settings.backgroundMode;
        boolean mocked = settings.mocked;
        boolean dataEnabled = settings.dataEnabled;
        boolean calibrated = settings.calibrated;
        boolean stationary = settings.stationary;


        // The new list replaces the logger's list as a whole. It holds zero, one or two entries
        // depending on whether provider and brand are empty.
        List<ServiceLoggingSettings> serviceLoggingSettings = new ArrayList<>();
        if (!provider.isEmpty()) {
            // provider is split with the same decodeString arguments used for the outer split of
            // the recent-fix list.
            serviceLoggingSettings.add(new ServiceLoggingSettings(ServiceLoggingSettings.LogType.PROVIDER, provider.split(decodeString((char) 11409, 1, 4195).intern())));
        }
        if (!brand.isEmpty()) {
            serviceLoggingSettings.add(new ServiceLoggingSettings(ServiceLoggingSettings.LogType.BRAND, brand.split(decodeString((char) 11409, 1, 4195).intern())));
        }
        AppLogger loggerForSettings = AppLogger.getInstance();
        // Each field is written in its own block under AppLogger.lock. Another thread taking the
        // lock between blocks can therefore see some flags updated and others not yet updated.
        synchronized (AppLogger.lock) {
            loggerForSettings.loggingSettings = serviceLoggingSettings;
        }
        AppLogger loggerForGps = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForGps.gpsEnabled = gpsEnabled;
        }
        AppLogger loggerForCharging = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForCharging.charging = charging;
        }
        AppLogger loggerForAirplaneMode = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForAirplaneMode.airplaneMode = airplaneMode;
        }
        AppLogger loggerForRoaming = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForRoaming.roaming = roaming;
        }
        AppLogger loggerForNetwork = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForNetwork.networkEnabled = networkEnabled;
        }
        AppLogger loggerForScreen = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            // The screenOn value is stored in the logger's encrypted field.
            loggerForScreen.encrypted = screenOn;
        }
        // setEnabled is called directly with inSleepWindow, outside the synchronized blocks used
        // for the other fields.
        AppLogger.getInstance().setEnabled(inSleepWindow);
        AppLogger loggerForWifi = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForWifi.wifiConnected = wifiConnected;
        }
        AppLogger loggerForBattery = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            // batteryFraction is copied into the logger's detailLevel.
            loggerForBattery.detailLevel = batteryFraction;
        }
        AppLogger loggerForDoNotDisturb = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForDoNotDisturb.doNotDisturb = doNotDisturb;
        }
        AppLogger loggerForMotion = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForMotion.motionDetected = motionDetected;
        }
        AppLogger loggerForBackground = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForBackground.backgroundMode = backgroundMode;
        }
        AppLogger loggerForMock = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForMock.mocked = mocked;
        }
        AppLogger loggerForData = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForData.dataEnabled = dataEnabled;
        }
        AppLogger loggerForCalibration = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            loggerForCalibration.calibrated = calibrated;
        }
        AppLogger loggerForStationary = AppLogger.getInstance();
        synchronized (AppLogger.lock) {
            // The stationary value is stored in the logger's noStackInfo field.
            loggerForStationary.noStackInfo = stationary;
        }
        // These six calls pass again the values loadStrings stored on settings. If loadStrings has
        // not run on this object, whatever the fields currently hold is passed instead.
        // setSessionKey, setAccountName, refreshState, setCarrier and setDeviceModel are not
        // repeated here.
        HttpClientHelper.setReportUrl(settings.deviceId);
        HttpClientHelper.setEndpointUrl(settings.simOperator);
        HttpClientHelper.setBaseUrl(settings.locale);
        HttpClientHelper.setProxyUrl(settings.carrierName);
        HttpClientHelper.setClientId(settings.countryCode);
        HttpClientHelper.setServerHost(settings.networkType);
        // logging defaults to true when its key is missing.
        settings.logging = (propertiesReader.getBoolean(decodeString('\0', 8, 4896).intern(), true));

        String lastDebugLogKey = decodeString('\0', 10, 4904).intern();
        String lastDebugLogDefault = "";

        // lastDebugLog is stored as read and is not parsed, unlike debugLog above.
        String lastDebugLog = lastDebugLogDefault;
        if (propertiesReader.properties.getProperty(lastDebugLogKey) != null) {
            lastDebugLog = propertiesReader.properties.getProperty(lastDebugLogKey);
        }
        settings.lastDebugLog = lastDebugLog;

        // This 4-char slice at 4914 is the last one in charTable, ending at 4918.
        String lastMessageKey = decodeString('\0', 4, 4914).intern();
        String lastMessageDefault = "";

        String lastMessage = lastMessageDefault;
        if (propertiesReader.properties.getProperty(lastMessageKey) != null) {
            lastMessage = propertiesReader.properties.getProperty(lastMessageKey);
        }
        settings.lastMessage = lastMessage;
    }


    /**
     * Builds a string of len chars from charTable[offset ..] by combining each char with the
     * index, keyMask and seed. It also advances both counters on every call, so identical
     * arguments can take different paths depending on the counters' parity.
     */
    private static String decodeString(char seed, int len, int offset) {
        int step = lastRotation + 39;
        // rotation is fixed at this point and does not change inside the loop, so every pass of
        // the loop takes the same branch.
        rotation = step % 128;
        char[] result = new char[len];
        step = rotation + 59;
        lastRotation = step % 128;
        int i = 0;
        while (i < len) {
            step = rotation + 51;
            lastRotation = step % 128;
            // The branch is odd or even according to rotation + 51, which means it is even exactly
            // when rotation is odd.
            if (step % 2 != 0) {
                result[i] = (char) (int) (charTable[offset >> i] * (i | keyMask) ^ seed);
                i += 115;
                continue;
            }
            // Multiplication binds tighter than XOR, so this computes charTable[offset + i] ^ (i *
            // keyMask) ^ seed in long arithmetic, then keeps the low 16 bits. At i = 0 with seed
            // '\0', the result is just charTable[offset].
            result[i] = (char) (int) (charTable[offset + i] ^ i * keyMask ^ seed);
            i++;
        }
        // Returns a new String built from the filled array. Every caller then interns it before
        // use as a property key or default.
        return new String(result);
    }


    /**
     * The unchecked cast to T is erased at runtime, so the original Throwable is thrown unchanged
     * even if it is a checked exception. Declaring a RuntimeException return type lets callers
     * write "throw sneakyThrow(t)", although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns Object's identity hash code for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }


}
