package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;

public final class ActivityUpdater implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
	public Context context;
	public GoogleApiClient client;
	public BroadcastReceiver receiver;
    public long intervalMillis = 600000L;
    public boolean enabled = false;
	private final ActivityListener listener;
	public Config sensors;

    public ActivityUpdater(Context context, ActivityListener activityListener, Config config) {
        this.receiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                ActivityRecognitionResult activityResult = ActivityRecognitionResult.extractResult(intent);
                int[] confidences = new int[9];
                for (int type = 0; type < 9; type++) {
                    confidences[type] = activityResult.getActivityConfidence(type);
                }
                listener.onActivityConfidence(System.currentTimeMillis(), confidences);
            }
        };
        this.context = context;
        this.listener = activityListener;
        this.sensors = config;
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY, decodeString('\uc792', 34, 58).intern());
    }

    public static String activityTypeName(int i) {
        switch (i) {
            case 0:
                return decodeString('\u2db5', 7, 0).intern();
            case 1: {
                String name = decodeString('\ud348', 6, 7).intern();
                int i2 = decodeCounter + 65;
                decodeMod = i2 % 128;
                return name;
            }
            case 2:
                return decodeString('\u3957', 7, 13).intern();
            case 3:
                return decodeString('\u0000', 5, 20).intern();
            case 4:
                return decodeString('\u0000', 7, 25).intern();
            case 5:
                return decodeString('\u0000', 7, 32).intern();
            case 6:
                return decodeString('\u4070', 5, 53).intern();
            case 7: {
                String name = decodeString('\u8d64', 7, 39).intern();
                int i2 = decodeMod + 41;
                decodeCounter = i2 % 128;
                if (i2 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return name;
            }
            case 8:
                return decodeString('\u0000', 7, 46).intern();
            default:
                return decodeString('\u0000', 7, 25).intern();
        }
    }

    @SuppressLint({"MissingPermission"})
    public final void requestUpdates(long interval) {
        int i = decodeCounter + 53;
        decodeMod = i % 128;
        boolean isConnected;
        if (i % 2 == 0) {
            isConnected = this.client.isConnected();
            int i5 = 7 / 0;
        } else {
            isConnected = this.client.isConnected();
        }
        if (!isConnected) {
            int i3 = decodeMod + 61;
            decodeCounter = i3 % 128;
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY, decodeString('\u0000', 67, 173).intern(), Long.valueOf(((Counter) this.sensors.sensorCounters.get(SensorType.ACTIVITY)).count));
            int i4 = decodeCounter + 113;
            decodeMod = i4 % 128;
            return;
        }
        AppLogger instance = AppLogger.getInstance();
        ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.ACTIVITY;
        String decodedStr = decodeString('\u0000', 53, 240);
        String intedStr = decodedStr.intern();
        Object[] objArr = new Object[2];
        objArr[0] = Long.valueOf(interval);
        objArr[1] = Long.valueOf(((Counter) this.sensors.sensorCounters.get(SensorType.ACTIVITY)).count);
        instance.log(logType, intedStr, objArr);
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(this.client, interval, createPendingIntent()).setResultCallback(this);
    }

    public final PendingIntent createPendingIntent() {
        Intent intent = new Intent(decodeString('\u0000', 38, 135).intern());
        Context appContext = this.context;
        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 1231, intent, 134217728);
        int i = decodeMod + 111;
        decodeCounter = i % 128;
        return broadcast;
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        int i = decodeCounter + 87;
        decodeMod = i % 128;
        AppLogger instance = AppLogger.getInstance();
        ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.ACTIVITY;
        String decodedStr = decodeString('\u0000', 20, 324);
        String internedStr = decodedStr.intern();
        Object[] objArr = new Object[1];
        objArr[0] = Long.valueOf(((Counter) this.sensors.sensorCounters.get(SensorType.ACTIVITY)).count);
        instance.log(logType, internedStr, objArr);
        requestUpdates(this.intervalMillis);
        int i2 = decodeCounter + 69;
        decodeMod = i2 % 128;
    }

    @Override
    public final void onConnectionSuspended(int i) {
        int i1 = decodeMod + 15;
        decodeCounter = i1 % 128;
        this.client.connect();
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY, decodeString('\u0000', 20, 344).intern(), Long.valueOf(((Counter) this.sensors.sensorCounters.get(SensorType.ACTIVITY)).count));
        int i3 = decodeMod + 125;
        decodeCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private static int decodeCounter = 0;
    private static int decodeMod = 1;
    private static long decodeKey = -4144370232922431729L;
    private static char[] decodeTable = {};

    // Decodes an obfuscated string stored in decodeTable.
    public static String decodeString(char key, int length, int offset) {
        int i3 = decodeMod + 119;
        decodeCounter = i3 % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) ((int) (decodeTable[offset + index] ^ ((((long) index) * decodeKey) ^ ((long) key))));
            index++;
            int i7 = decodeCounter + 55;
            decodeMod = i7 % 128;
        }
        return new String(chars);
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        int i = decodeCounter + 115;
        decodeMod = i % 128;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        int i = decodeMod + 37;
        decodeCounter = i % 128;
    }
}
