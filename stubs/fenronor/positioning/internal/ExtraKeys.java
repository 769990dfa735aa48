// Stand-in for fenronor.positioning.internal.ExtraKeys, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class ExtraKeys {
    public static String SATELLITES;
    public static String USED_IN_FIX;
}
