/*
 * Relays each GPS status event code to every registered GpsStatus.Listener without recording
 * anything in the shared config; getListener returns this object.
 */
package fenronor.positioning.internal;

import android.location.GpsStatus;

public final class GpsStatusForwarder extends ListenerHolder<GpsStatus.Listener> implements GpsStatus.Listener {
    /**
     * Public and pointing at this object, so callers can register it directly.
     */
    public final GpsStatus.Listener listener = this;

    public GpsStatusForwarder(Config config) {
        super(config);
    }

    @Override
    public final GpsStatus.Listener getListener() {
        return this.listener;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        for (GpsStatus.Listener listener : this.listeners) {
            listener.onGpsStatusChanged(event);
        }
    }
}
