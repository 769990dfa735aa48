// Stand-in for fenronor.positioning.internal.DetectionCallback, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface DetectionCallback {
    default void onActivityDetected() {
    }

    default void reset() {
    }
}
