// Stand-in for fenronor.positioning.internal.LabelingCallback, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface LabelingCallback {
    void scheduleRecording(int label, int count, long detectionTime);

    void scheduleFlush();
}
