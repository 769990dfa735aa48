// Stand-in for fenronor.positioning.internal.ActivityListener, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface ActivityListener {
    default void onActivityConfidence(long timestamp, int[] confidences) {
    }
    default void onActivityUpdate(long timestamp, int[] activities) {
    }
}
