// Stand-in for fenronor.pd.service.api.metastate.MetaState, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.metastate;

public enum MetaState {
    UNKNOWN, IDLE, WALKING, RUNNING, CYCLING, DRIVING;

    public static MetaState reverseOrdinal(int ordinal) {
        return null;
    }
}
