// Stand-in for fenronor.positioning.internal.AppLogger, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.util.List;

public class AppLogger {
    public static final Object lock = new Object();

    public List<ServiceLoggingSettings> loggingSettings;
    public boolean gpsEnabled;
    public boolean networkEnabled;
    public boolean wifiConnected;
    public boolean dataEnabled;
    public boolean roaming;
    public boolean airplaneMode;
    public boolean charging;
    public boolean backgroundMode;
    public boolean doNotDisturb;
    public boolean motionDetected;
    public boolean mocked;
    public boolean calibrated;
    public boolean encrypted;
    public boolean noStackInfo;
    public float detailLevel;

    public static AppLogger getInstance() {
        return null;
    }

    public void log(ServiceLoggingSettings.LogType type, String message, Object... args) {
    }

    public void setEnabled(boolean enabled) {
    }
}
