// Stand-in for fenronor.positioning.internal.IoUtils, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.io.FileInputStream;

public class IoUtils {
    public static String readString(FileInputStream stream) {
        return null;
    }
}
