// Stand-in for fenronor.positioning.internal.Logger, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

public class Logger {
    public static Logger getInstance() {
        return null;
    }

    public void log(ServiceLoggingSettings.LogType type, String message, Object... args) {
    }
}
