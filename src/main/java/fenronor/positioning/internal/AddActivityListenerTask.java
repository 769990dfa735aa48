/*
 * Callable that registers an ActivityListener with the manager's fusedProvider registry, building
 * that registry on the first call, and returns the registry's add result.
 * LocationProviderManager.addActivityListener runs it.
 */
package fenronor.positioning.internal;

import java.util.concurrent.Callable;

public final class AddActivityListenerTask implements Callable {
    private LocationProviderManager manager;
    private ActivityListener listener;
    private long interval;

    public AddActivityListenerTask(LocationProviderManager manager, ActivityListener listener, long interval) {
        this.manager = manager;
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public final Object call() throws Exception {
        // Lazy setup: the same ActivityForwarder instance goes to both the provider and the
        // registry, so both work with one forwarder.
        if (this.manager.fusedProvider == null) {
            ProviderServices services = this.manager.services;
            ActivityForwarder activityForwarder = new ActivityForwarder(services.config);
            ActivityRecognitionProvider activityProvider = new ActivityRecognitionProvider(services.context, activityForwarder, services.config);
            this.manager.fusedProvider = new ListenerRegistry<>(activityProvider, activityForwarder, new MinLongCombiner());
        }
        // The interval is boxed in a LongValue as this listener's request.
        return this.manager.fusedProvider.add(this.listener, new LongValue(this.interval));
    }
}
