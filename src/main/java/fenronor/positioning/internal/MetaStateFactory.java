/*
 * Maps a confident activity event to a new handler. The handler shares the factory's three
 * collaborators, gets the MetaState named like the event (or UNKNOWN), and takes the given
 * timestamp as its deadline. Handlers keep the factory and call createState when they expire.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * Creates the {@link MetaStateHandler} matching an activity event.
 */
public final class MetaStateFactory
{
    CacheConfig listener;
    Config2 dispatcher;
    AlarmScheduler timers;

    public MetaStateFactory(CacheConfig listener,
                            Config2 dispatcher, AlarmScheduler timers) {
        this.listener = listener;
        this.dispatcher = dispatcher;
        this.timers = timers;
    }

    /**
     * Events without confidence get null. Any confident event other than the five listed falls
     * through to BackoffStateHandler with MetaState.UNKNOWN. RUNNING and IDLE map to
     * ThresholdStateHandler and RetryStateHandler.
     */
    public final MetaStateHandler createState(MetaStateEvent event, long timestamp) {
        MetaStateHandler state = null;

        if (event.hasConfidence()) {
            if (event.equals(MetaStateEvent.DRIVING)) {
                state = new DrivingState(listener, dispatcher, timers, this,
                        MetaState.DRIVING, timestamp);
            } else if (event.equals(MetaStateEvent.CYCLING)) {
                state = new CyclingState(listener, dispatcher, timers, this,
                        MetaState.CYCLING, timestamp);
            } else if (event.equals(MetaStateEvent.WALKING)) {
                state = new WalkingState(listener, dispatcher, timers, this,
                        MetaState.WALKING, timestamp);
            } else if (event.equals(MetaStateEvent.RUNNING)) {
                state = new ThresholdStateHandler(listener, dispatcher, timers, this,
                        MetaState.RUNNING, timestamp);
            } else if (event.equals(MetaStateEvent.IDLE)) {
                state = new RetryStateHandler(listener, dispatcher, timers, this,
                        MetaState.IDLE, timestamp);
            } else {
                state = new BackoffStateHandler(listener, dispatcher, timers, this,
                        MetaState.UNKNOWN, timestamp);
            }
        }

        return state;
    }
}
