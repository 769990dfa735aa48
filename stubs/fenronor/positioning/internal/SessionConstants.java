// Stand-in for fenronor.positioning.internal.SessionConstants, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class SessionConstants {
    public static String SESSION_VISIT_LOCATION;
    public static String SESSION_EXIT_CHECK;

    public static int STOP_ABORTED;
    public static int STOP_TOO_FAR;
    public static int STOP_TIMEOUT;
    public static int STOP_EXPIRED;
    public static int STOP_MOVING;
    public static int STOP_NOT_MOVED;
}
