/*
 * Runnable that, when run, reports a failure by calling onFailed on the hub's listener.
 */
package fenronor.positioning.internal;

public final class FailureNotifier implements Runnable {
    private NotificationHub hub;

    public FailureNotifier(NotificationHub notificationHub) {
        this.hub = notificationHub;
    }

    @Override
    public final void run() {
        this.hub.listener.onFailed();
    }
}
