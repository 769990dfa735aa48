// Stand-in for fenronor.positioning.internal.BaseConstants, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class BaseConstants {
    public static String PRIMARY_PROVIDER;
    public static String EXTRA_INT_KEY;
    public static String EXTRA_FLOAT_KEY;
    public static String broadcastAction;

    public double minDistance;

    public BaseConstants(int mode, String name) {
    }
}
