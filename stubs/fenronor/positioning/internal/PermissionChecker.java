// Stand-in for fenronor.positioning.internal.PermissionChecker, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

public class PermissionChecker {
    public static PermissionChecker getInstance() {
        return null;
    }

    public boolean areAllGranted(Context context, String[] permissions) {
        return false;
    }

    public void isPermissionGranted(Context context, String permission) {
    }
}
