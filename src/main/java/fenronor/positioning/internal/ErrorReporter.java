package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ErrorReporter {

    private static int counterA = 1;
    private static int counterB;

    private static char[] charTable = {};
    private static long xorKey = -6711576138696780763L;

    private static Object lock = new Object();
    private static ErrorReporter instance;

    private static String packageName = decodeString('\u0ab6', 4, 142).intern();
    private static String appId = decodeString('\u0ab6', 4, 142).intern();
    private static int versionCode;
    private static String deviceId = decodeString('\u0ab6', 4, 142).intern();
    private static String sessionId = decodeString('\u0ab6', 4, 142).intern();
    private static long launchStart;
    private static long stateStart;
    private static long resumeStart;

    static {
        int i = counterB + 95;
        counterA = i % 128;
        int parity = i % 2;
    }

    private ErrorReporter(String pkgName, String id, int code, String deviceId, String sessionId,
                          long launchStart, long stateStart, long resumeStart) {
        packageName = pkgName;
        appId = id;
        versionCode = code;
        ErrorReporter.deviceId = deviceId;
        ErrorReporter.sessionId = sessionId;
        ErrorReporter.launchStart = launchStart;
        ErrorReporter.stateStart = stateStart;
        ErrorReporter.resumeStart = resumeStart;
    }

    public static void initFields(String pkgName, String id, int code, String deviceId, String sessionId,
                                  long launchStart, long stateStart, long resumeStart) {
        int i = counterA + 55;
        counterB = i % 128;
        if (i % 2 != 0) {
            packageName = pkgName;
            appId = id;
            versionCode = code;
            ErrorReporter.deviceId = deviceId;
            ErrorReporter.sessionId = sessionId;
            ErrorReporter.launchStart = launchStart;
            ErrorReporter.stateStart = stateStart;
            ErrorReporter.resumeStart = resumeStart;
            int d = 91 / 0;
        } else {
            packageName = pkgName;
            appId = id;
            versionCode = code;
            ErrorReporter.deviceId = deviceId;
            ErrorReporter.sessionId = sessionId;
            ErrorReporter.launchStart = launchStart;
            ErrorReporter.stateStart = stateStart;
            ErrorReporter.resumeStart = resumeStart;
        }
    }

    public static ErrorReporter getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ErrorReporter(packageName, appId, versionCode, deviceId, sessionId, launchStart, stateStart, resumeStart);
            }
            return instance;
        }
    }

    public static void reportError(fenronor.pd.service.errorsreport.Error err, String message) {
        AppLogger.getInstance().log(
                ServiceLoggingSettings.LogType.a,
                decodeString('\u4bcc', 9, 0).intern(),
                decodeString('\u69b6', 7, 9).intern(),
                err,
                decodeString('\ue975', 7, 16).intern(),
                message
        );

        long now = System.currentTimeMillis();
        long nowWithOffset = now + TimeZone.getDefault().getOffset(now);
        double seconds = nowWithOffset / 1000.0;

        String timestamp = String.format(
                Locale.US,
                decodeString('\u0000', 4, 23).intern(),
                seconds
        );

        long launchElapsed = System.currentTimeMillis() - launchStart;
        long stateElapsed = System.currentTimeMillis() - stateStart;
        long resumeElapsed = System.currentTimeMillis() - resumeStart;

        String url = HttpClientHelper.carrier;
        String pkg = packageName;
        String app = appId;
        String dev = deviceId;
        int ver = versionCode;
        String sess = sessionId;
        String time = timestamp;

        Map<String, String> params = new HashMap<>();
        params.put(decodeString('\u3156', 6, 27).intern(), pkg);
        params.put(decodeString('\u0fe0', 7, 33).intern(), app);
        params.put(decodeString('\u8987', 5, 40).intern(), String.valueOf(ver));
        params.put(decodeString('\u9689', 11, 45).intern(), dev);
        params.put(decodeString('\u0000', 9, 56).intern(), sess);
        params.put(decodeString('\u0007', 10, 65).intern(), time);
        params.put(decodeString('\uade5', 16, 75).intern(), String.valueOf(launchElapsed));
        params.put(decodeString('\u0000', 16, 91).intern(), String.valueOf(stateElapsed));
        params.put(decodeString('\u0000', 17, 107).intern(), String.valueOf(resumeElapsed));
        params.put(decodeString('\u0000', 9, 124).intern(), String.valueOf(err.ordinal()));
        params.put(decodeString('\u0000', 9, 133).intern(), message);

        new HttpPoster().execute(params, url, 60000, null);

        int k = counterA + 51;
        counterB = k % 128;
        if ((k % 2 == 0 ? 42 : '+') != 42) {
            int m = 43 / 0;
        }
    }

    /**
     * Decodes a string of the given length from the character table, starting at the given offset.
     */
    private static String decodeString(char prefix, int length, int offset) {
        char[] out = new char[length];
        int a = counterB + 89;
        counterA = a % 128;
        int dir = a % 2;

        for (int i = 0; i < length; i++) {
            int b = counterB + 91;
            counterA = b % 128;
            int flip = b % 2;
            out[i] = (char) (charTable[offset + i] ^ i * xorKey ^ prefix);
        }
        return new String(out);
    }
}
