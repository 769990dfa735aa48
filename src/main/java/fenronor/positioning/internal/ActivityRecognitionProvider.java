/*
 * Feeds Google Play services activity-recognition updates to one listener, using the start and
 * stop lifecycle of ProviderBase. The source counts as available when a class loads and a
 * permission check passes. start first lets the base class check availability and log, then
 * creates one ActivityUpdater if needed and stores the requested interval on it. On the first
 * start it builds and connects a GoogleApiClient and registers the updater's broadcast receiver.
 * Later starts only request updates again with the new interval, and stop removes the updates and
 * disconnects. The updater's enabled flag is the state that start and stop share.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * A provider based on Google Play services activity recognition.
 */
public final class ActivityRecognitionProvider extends ProviderBase {

    /**
     * seedB is added to table indexes in decodeString4, and seedF is added to offsetC to form the
     * first character of each decoded string.
     */
    private static int seedB = 2145702530;
    private static int seedF = -1409979533;
    /**
     * Static counters that most methods of this class rewrite; their parity selects between
     * branches that compute the same result.
     */
    private static int counter7;
    private static int state4 = 1;
    /**
     * Added to cipherLength in decodeString4 to give the number of characters to produce.
     */
    private static int keyLength = 12;

    private static byte[] encodedData2 = {};

    /**
     * Used for the availability check and passed to the ActivityUpdater when start creates it.
     */
    private Context context;

    private ListenerHolder<ActivityListener> listenerHolder;

    private Config config;

    /**
     * Created on the first start that passes the base check, then reused. stop reads it without a
     * null check, so such a start must come before stop.
     */
    private ActivityUpdater activityRecognizer;


    public ActivityRecognitionProvider(Context context, ListenerHolder<ActivityListener> listenerHolder,

                                       Config config) {

        this.context = context;
        this.listenerHolder = listenerHolder;
        this.config = config;
    }

    /**
     * Static form of the availability check for callers without an instance; it returns
     * hasActivityRecognitionApi for the given context.
     */
    public static boolean isActivityRecognitionAvailable(Context context) {
        int tempc = counter7 + 83;
        state4 = tempc % 128;
        boolean tempb;
        if (tempc % 2 == 0) {
            tempb = ActivityRecognitionProvider.hasActivityRecognitionApi(context);
            int ttempb = 40 / 0;

        } else {
            tempb = ActivityRecognitionProvider.hasActivityRecognitionApi(context);
        }

        tempc = counter7 + 43;
        state4 = tempc % 128;
        if (tempc % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return tempb;
    }

    /**
     * Same check as the static method, using the context given to the constructor.
     */
    @Override
    public final boolean isAvailable() {
        int tempc = counter7 + 73;
        state4 = tempc % 128;
        boolean tempb;
        if (tempc % 2 != 0) {
            tempb = ActivityRecognitionProvider.hasActivityRecognitionApi(context);
        } else {
            tempb = ActivityRecognitionProvider.hasActivityRecognitionApi(context);
            int length = ((Object[]) null).length;
        }

        tempc = state4 + 41;
        counter7 = tempc % 128;
        if (tempc % 2 != 0) {
            int tempz = 47 / 0;
        }
        return tempb;
    }

    /**
     * Checks for the activity recognition api and the required permission.
     *
     * @return true, if successful
     */
    private static boolean hasActivityRecognitionApi(Context context) {
        int tempc = state4 + 111;
        counter7 = tempc % 128;
        // Any Throwable thrown while loading the class, not only ClassNotFoundException, reports
        // the API as missing, and the permission is then not checked.
        try {
            // Try to load a class.
            Class.forName(ActivityRecognitionProvider.decodeString4(-13, (byte) 3, (short) 59, 1409979632,
                    -2145702530).intern());
        } catch (Throwable t) {
            return false;
        }
        tempc = counter7 + 107;
        state4 = tempc % 128;
        // The permission name comes from decodeString4 and is interned, and the permission result
        // is the final answer.
        return AppUtils.hasPermission(context,
                (tempc % 2 != 0 ? ActivityRecognitionProvider
                        .decodeString4(-13, (byte) -47, (short) 81, 1409979632,
                                -2145702473) : ActivityRecognitionProvider
                        .decodeString4(59, (byte) 98, (short) 91, 1409979632,
                                -2145702473))
                        .intern());
    }


    /**
     * Returns false only when the base class finds the source unavailable. Otherwise it returns
     * true without waiting for the client to connect, because connect is asynchronous.
     */
    @Override
    public final boolean start(Candidate candidate) {
        int tempc = state4 + 69;
        counter7 = tempc % 128;
        if (tempc % 2 != 0) {
            boolean tempb = super.start(candidate);
            int length = ((Object[]) null).length;

            if (!tempb) {
                return false;
            }
        } else if (!super.start(candidate)) {
            return false;
        }

        // The updater is built only once, so the listener and config it captured on the first
        // start stay in use on later starts.
        if (activityRecognizer == null) {
            activityRecognizer = new ActivityUpdater(context, listenerHolder.getListener(),

                    config);
        }

        // The candidate must be a LongValue holding the update interval in milliseconds; any other
        // Candidate type throws ClassCastException here.
        LongValue intervalValue = (LongValue) candidate;
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION,
                ActivityUpdater.decodeString('\0', 43, 92).intern() + intervalValue.value);
        // The interval is stored before the branch so both the first-connect path and
        // requestUpdates use the new value.
        activityRecognizer.intervalMillis = intervalValue.value;
        // On the first start the updater serves as both the connection callback and the failure
        // listener. The receiver is registered for an action whose name is decoded. enabled is set
        // last, so the next start takes the else branch.
        if (!activityRecognizer.enabled) {
            activityRecognizer.client = (new GoogleApiClient.Builder(
                    activityRecognizer.context).addConnectionCallbacks(
                    activityRecognizer).addOnConnectionFailedListener(activityRecognizer).addApi(ActivityRecognition.API).build());
            activityRecognizer.client.connect();
            activityRecognizer.context.registerReceiver(activityRecognizer.receiver,
                    new IntentFilter(ActivityUpdater.decodeString('\0', 38, 135).intern()));
            activityRecognizer.enabled = true;
        } else {
            // The source is already running, so only the interval is re-requested; the client and
            // receiver set up earlier are kept.
            activityRecognizer.requestUpdates(activityRecognizer.intervalMillis);
        }

        tempc = counter7 + 25;
        state4 = tempc % 128;
        return true;
    }


    @Override
    public final boolean stop() {
        int tempc = counter7 + 113;
        state4 = tempc % 128;

        // Teardown runs only when the base stop reports the source available; otherwise nothing is
        // touched and false is returned.
        if (super.stop()) {

            // Clearing enabled makes the next start build a new client and register the receiver
            // again.
            activityRecognizer.enabled = false;
            activityRecognizer.context.unregisterReceiver(activityRecognizer.receiver);


            // The log includes the current state value stored for the ACTIVITY_RECOGNITION sensor
            // in the updater's sensors map.
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION,
                    ActivityUpdater.decodeString('\ubb28', 31, 293).intern(),
                    activityRecognizer.sensors.states.get(SensorType.ACTIVITY_RECOGNITION).value);
            // Updates are removed and the client disconnected only when it is connected; a client
            // that is still connecting is left untouched.
            if (activityRecognizer.client.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        activityRecognizer.client, activityRecognizer.createPendingIntent());
                activityRecognizer.client.disconnect();

                tempc = counter7 + 103;
                state4 = tempc % 128;
            }

            tempc = state4 + 85;
            counter7 = tempc % 128;

            return true;
        }


        return false;
    }


    /**
     * Returns a fixed name, decoded and interned, which the base class puts into its log messages.
     */
    @Override
    public final String getName() {
        int tempc = state4 + 83;
        counter7 = tempc % 128;
        String sval = decodeString4(-13, (byte) -46, (short) 45, 1409979604,
                -2145702419).intern();
        tempc = counter7 + 39;
        state4 = tempc % 128;

        return sval;
    }

    /**
     * Decodes an obfuscated string from the given parameters.
     */
    private static String decodeString4(int cipherLength, byte cryptKey,
                                        short cipherOffset, int offsetC, int offsetD) {
        // The result is built one char at a time. Its length is cipherLength plus keyLength, and
        // the first char is offsetC plus seedF. Each later char is the previous char plus a byte
        // read backwards from encodedData2, with cipherOffset added and the sum XORed with
        // cryptKey.
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        int symbolIndex = cipherLength + keyLength;
        boolean flgEnscript;
        // A length sum of exactly -1 means the real length is read from encodedData2 at seedB plus
        // offsetD.
        if (symbolIndex == -1) {
            int tempc = state4 + 59;
            counter7 = tempc % 128;
            flgEnscript = true;
        } else {
            flgEnscript = false;
        }

        if (flgEnscript) {
            int tempc = state4 + 71;
            counter7 = tempc % 128;
            if (tempc % 2 != 0) {
                byte[] data = encodedData2;
                int length = ((Object[]) null).length;
                if (data != null) {
                    symbolIndex = (byte) (encodedData2[seedB + offsetD] + keyLength);
                } else {
                    symbolIndex = (short) (((short[]) null)[seedB + offsetD] + keyLength);
                }
            } else if (encodedData2 != null) {
                symbolIndex = (byte) (encodedData2[seedB + offsetD] + keyLength);
            } else {
                symbolIndex = (short) (((short[]) null)[seedB + offsetD] + keyLength);
            }
        }
        // A length of zero or less skips the loop and returns an empty string.
        if (symbolIndex > 0) {
            int tempc = counter7 + 37;
            state4 = tempc % 128;
            int curValue;
            if (tempc % 2 == 0) {
                curValue = offsetD % symbolIndex % 4 - seedB;
            } else {
                curValue = offsetD + symbolIndex - 2 + seedB;
            }
            curValue += flgEnscript ? 1 : 0;

            char cryptVal = (char) (offsetC + seedF);
            stringBuilder.append(cryptVal);

            for (int decipherStartDef = 1; decipherStartDef < symbolIndex; decipherStartDef++) {
                if (encodedData2 != null) {
                    cryptVal += (byte) (encodedData2[curValue] + cipherOffset) ^ cryptKey;
                    curValue--;
                } else {
                    cryptVal += (short) (((short[]) null)[curValue] + cipherOffset) ^ cryptKey;
                    curValue--;
                }
                stringBuilder.append(cryptVal);
            }
        }
        return stringBuilder.toString();
    }

}
