/*
 * Fans out activity updates: each update is first written into the shared activity sample in the
 * config's sample map, then passed unchanged to every registered listener, and getListener hands
 * out this object itself for registration.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.sensors.SensorType;

public final class ActivityForwarder extends ListenerHolder<ActivityListener> implements ActivityListener
{
    private final ActivityListener self = this;;

    public ActivityForwarder(Config config) {
        super(config);
    }

    @Override
    public final ActivityListener getListener() {
        return this.self;
    }

    @Override
    public final void onActivityUpdate(long timestamp, int[] currentActivities) {
        // The sample is updated in place, so any other reader of this map entry sees the newest
        // timestamp and activity array.
        ActivitySample sample = (ActivitySample)this.config.samples.get(SensorType.l);
        sample.timestamp = timestamp;
        sample.activities = currentActivities;
        for (ActivityListener listener : this.listeners) {
            listener.onActivityUpdate(timestamp, currentActivities);
        }
    }
}
