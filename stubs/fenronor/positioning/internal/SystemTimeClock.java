// Stand-in for fenronor.positioning.internal.SystemTimeClock, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class SystemTimeClock implements Clock {
    @Override
    public long now() {
        return 0;
    }

    @Override
    public long currentTimeMillis() {
        return 0;
    }
}
