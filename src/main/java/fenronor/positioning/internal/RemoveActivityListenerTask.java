/*
 * Callable that removes an ActivityListener from the manager's fusedProvider registry and returns
 * the registry's remove result.
 */
package fenronor.positioning.internal;

import java.util.concurrent.Callable;

public final class RemoveActivityListenerTask implements Callable {
    private LocationProviderManager manager;
    private ActivityListener listener;

    public RemoveActivityListenerTask(LocationProviderManager manager, ActivityListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // fusedProvider is created only by AddActivityListenerTask, so that task must have run
        // first.
        return manager.fusedProvider.remove(this.listener);
    }
}
