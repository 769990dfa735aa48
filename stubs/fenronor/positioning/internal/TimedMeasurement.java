// Stand-in for fenronor.positioning.internal.TimedMeasurement, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.SortedMap;

public class TimedMeasurement extends Measurement {

    public TimedMeasurement(String name, long key, long expiryWindow, SortedMap<Long, Long> schedule, boolean active,
            boolean pending, EventManager.TimeListener listener) {
        super(name, key, expiryWindow, active, pending, schedule);
    }

    @Override
    public void refresh() {
    }
}
