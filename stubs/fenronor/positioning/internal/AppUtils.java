// Stand-in for fenronor.positioning.internal.AppUtils, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;
import android.os.Bundle;

public class AppUtils {
    public static String serialize(Object value) {
        return null;
    }

    public static Object deserialize(String text) {
        return null;
    }

    public static String bundleToString(Bundle bundle) {
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        return false;
    }

    /** A helper of the SDK's string decoders; decodes nothing here. */
    public static void advanceKey(char[] key, char[] reverseKey, int index) {
    }
}
