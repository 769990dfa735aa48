// Stand-in for fenronor.positioning.internal.ThreadUtils, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class ThreadUtils {

    /** Runs the task at once, on the calling thread. */
    public static void runOnMainThread(Runnable task) {
        task.run();
    }
}
