// Stand-in for fenronor.positioning.internal.DeviceInfo, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

public class DeviceInfo {
    public static int getDeviceFlag(Context context) {
        return 0;
    }
}
