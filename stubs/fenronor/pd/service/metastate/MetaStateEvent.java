// Stand-in for fenronor.pd.service.metastate.MetaStateEvent, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.metastate;

public enum MetaStateEvent {
    NONE, UNKNOWN, UNDECIDED, IDLE, WALKING, RUNNING, CYCLING, DRIVING, READY, OVER, TIMEOUT, PANIC, PRIMARY, SECONDARY,
    STRICT, REPORT, NOT_BELOW_GROUND;

    public boolean hasConfidence() {
        return false;
    }

    public boolean hasValue() {
        return false;
    }

    public static MetaStateEvent fromOrdinal(int ordinal) {
        return null;
    }
}
