package fenronor.positioning.internal;

import android.content.BroadcastReceiver;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

public final class LocationSensorHub {
    private static int callIndex;
    private static int callStep = 1;
    private static long xorKey = -7137838001463910521L;
    public int sensorCount;
    public float lastAccuracy;
    public int activeType;
    public int listenerType;
    public long lastDeliveryTime;
    public boolean gpsActive;
    public boolean networkActive;
    public boolean passiveActive;
    public boolean fusedActive;
    public boolean receiverActive;
    public long sensorDeadline;
    public SensorEventListener sensorListener = null;
    public float lastAzimuth = 0.0F;
    public float lastPitch = 0.0F;
    public float lastRoll = 0.0F;
    public long sensorTimestamp = 0L;
    public int sensorAccuracy = 0;
    public long lastUpdateMillis = 0L;
    public int stepCount = 0;
    public int listenerMode = 1;
    public LocationListener gpsListener = null;
    public LocationListener networkListener = null;
    public LocationListener passiveListener = null;
    public LocationListener fusedListener = null;
    public GpsStatus.Listener gpsStatusListener = null;
    public double lastLatitude = -1000.0;
    public double lastLongitude = -1000.0;
    public Location lastFix = null;
    public double lastAltitude = 0.0;
    public float lastSpeed = 0.0F;
    public double lastAccuracyM = 0.0;
    public float lastHeading = 0.0F;
    public long lastSensorTime = 0L;
    public long lastLocationTime = 0L;
    public long lastBroadcastTime = 0L;
    public String lastAction = "";
    public int broadcastCount = 0;
    public int retryCount = 0;
    public boolean registered = false;
    public Location lastLocation = null;
    public long lastActivityTime = 0L;
    public boolean reconnecting = false;
    public BroadcastReceiver screenReceiver = null;
    public BroadcastReceiver batteryReceiver = null;
    public BroadcastReceiver powerReceiver = null;
    public BroadcastReceiver connectivityReceiver = null;
    public BroadcastReceiver wifiReceiver = null;
    public BroadcastReceiver bootReceiver = null;
    public BroadcastReceiver timeReceiver = null;
    public BroadcastReceiver packageReceiver = null;
    public BroadcastReceiver airplaneReceiver = null;
    public boolean paused = false;
    public boolean idle = false;
    public long nextScan = 0L;
    public long lastScan = -1L;
    public long nextLogTime = -1L;
    public int errorCount = 0;
    public int alarmCount = 0;
    public int fusionIndex = 0;
    public int lastKnownActivity = 0;
    public int totalTransactionCount = 0;
    public boolean scanning = false;
    public int bestProvider = -1;
    public int fallbackProvider = -1;
    public String providerName = decodeString("")
            .intern();
    public boolean throttled = false;
    public String androidId = "";
    public boolean sensorsRegistered = false;
    public long minCheckInterval = 0L;
    public long minKeepInterval = 0L;

    // Decodes an obfuscated string: the first char is the key, the rest is xor-encoded
    private static String decodeString(String base64Str) {
        char[] chars = null;
        if (base64Str != null) {
            int step = callStep + 83;
            callIndex = step % 128;
            if (step % 2 != 0) {
                chars = base64Str.toCharArray();
                Object nothing = null;
                nothing.hashCode();
            } else {
                chars = base64Str.toCharArray();
            }
        }
        char key = chars[0];
        char[] out = new char[chars.length - 1];
        for (int position = 1; position < chars.length; position++) {
            int step = callIndex + 87;
            callStep = step % 128;
            out[position - 1] = (char) (int) (chars[position] ^ position * key ^ xorKey);
        }
        return new String(out);
    }
}
