/*
 * Callable that removes a DetectionCallback from the manager's networkProvider registry and
 * returns the remove result; flushRecording runs it.
 */
package fenronor.positioning.internal;

import java.util.concurrent.Callable;

public final class RemoveDetectionCallbackTask implements Callable {
    private LocationProviderManager manager;
    private DetectionCallback listener;

    public RemoveDetectionCallbackTask(LocationProviderManager manager, DetectionCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // networkProvider is created only by AddDetectionCallbackTask, so that task must run
        // first.
        return manager.networkProvider.remove(this.listener);
    }
}
