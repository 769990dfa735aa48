/*
 * Decides how a driving state ends. It follows the cycling handler's rule sequence with
 * driving-specific limits: low confidence opens a 900000 ms monitoring window, and a new candidate
 * is adopted behind a single 120000 ms alarm. Unlike the cycling handler, it logs every
 * non-expiring event before any rule runs.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * State implementation for the {@link MetaState#DRIVING} state.
 */
public final class DrivingState extends MetaStateHandler implements MetaStateListener
{
    public DrivingState(
            CacheConfig listener,
            Config2 dispatcher,
            AlarmScheduler timers,
            MetaStateFactory manager,
            MetaState state,
            long deadline)
    {
        super(listener, dispatcher, timers, manager, state, deadline);
    }

    @Override
    public final void handleEvent(MetaStateEvent event, Object... args)
    {
        // Expiry matches the cycling handler. A TIMEOUT always expires the handler, and otherwise
        // a repeat of the tracked event after a positive deadline does; only the second case stops
        // monitoring.
        if (event.equals(MetaStateEvent.TIMEOUT) ||
                ((deadline > 0) && (event.equals(this.event)) &&
                        (System.currentTimeMillis() > deadline))) {
            owner.onStateChanged(manager.createState(this.event, lastSample), this.event);

            if (!event.equals(MetaStateEvent.TIMEOUT)) {
                stopMonitoring();
            }
        } else {
            float speed = 0.0F;
            // Confident events must carry a Float in args[0]. Without confidence every threshold
            // is -1, so below-threshold tests never pass.
            if (event.hasConfidence()) speed = (Float) args[0];

            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decode(139, 26, 29, false, "").intern() + this.initialState,
                    decode(156, 4, 5, false, "").intern(), event,
                    decode(150, 6, 10, false, "").intern(), Float.valueOf(speed),
                    decode(149, 5, 9, true, "").intern(), this.event,
                    decode(149, 3, 15, false, "").intern(), Boolean.valueOf(this.active),
                    decode(148, 13, 14, false, "").intern(), Long.valueOf(this.deadline),
                    decode(150, 16, 17, false, "").intern(), Integer.valueOf(this.count));

            // A confident DRIVING event at 0.5 or more confirms the state and ends monitoring.
            if (event.equals(MetaStateEvent.DRIVING) && speed >= (event.hasConfidence() ? 0.5 : -1)) {
                stopMonitoring();
                this.event = event;
                setActive(false);
                return;
            }

            // When DRIVING is tracked and confidence falls below 0.5, for example 0.4, the
            // candidate becomes UNKNOWN, the handler turns active and a 900000 ms (fifteen minute)
            // monitoring window starts.
            if (this.event.equals(MetaStateEvent.DRIVING) &&
                    (speed < (event.hasConfidence() ? 0.5 : -1))) {
                this.event = MetaStateEvent.UNKNOWN;
                setActive(true);
                startMonitoring(900000L);

                return;
            }

            // A tracked candidate is dropped by any other non-IDLE event below 0.5, together with
            // a 180000 ms reschedule.
            if (!this.event.equals(MetaStateEvent.UNKNOWN)) {
                if (!event.equals(MetaStateEvent.DRIVING) && !event.equals(MetaStateEvent.IDLE) &&
                        (speed < (event.hasConfidence() ? 0.5 : -1))) {
                    rescheduleWithDelay(180000L);
                    this.event = MetaStateEvent.UNKNOWN;
                    return;
                }
            }

            // From UNKNOWN, IDLE needs 0.8 and isConfirmed true; otherwise the IDLE event is
            // ignored.
            if (this.event.equals(MetaStateEvent.UNKNOWN) && event.equals(MetaStateEvent.IDLE)) {
                if (speed >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1)
                        && isConfirmed()) {
                    this.event = MetaStateEvent.IDLE;
                    setActive(false);
                }
                return;
            }

            // DRIVING events are excluded here, so the threshold is always 0.8. Example: WALKING
            // at 0.9 with the deadline 300000 ms away leaves more than 120000 ms, so a two minute
            // alarm is scheduled and WALKING is adopted. With only 100000 ms left, or a deadline
            // of 0, the candidate becomes UNKNOWN.
            if ((this.event.equals(MetaStateEvent.IDLE) ||
                    (this.event.equals(MetaStateEvent.UNKNOWN) && isConfirmed())) &&
                    !event.equals(MetaStateEvent.DRIVING) && !event.equals(MetaStateEvent.IDLE)) {
                if (speed >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1)) {
                    if ((deadline - System.currentTimeMillis()) > 120000L) {
                        scheduleNextAlarm(120000L);
                        this.event = event;
                        setActive(false);
                        return;
                    }
                    this.event = MetaStateEvent.UNKNOWN;
                    return;
                }
            }

            // Other non-IDLE events while IDLE is tracked reopen the handler.
            if (this.event.equals(MetaStateEvent.IDLE) && !event.equals(MetaStateEvent.IDLE)) {
                this.event = MetaStateEvent.UNKNOWN;
                setActive(true);
            }
        }
    }

    @Override
    public final MetaState getState()
    {
        return initialState;
    }

    private static int charOffset = 47;

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters
    private static String decode(int shift, int rotation, int length, boolean reverse, String encoded)
    {
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] decodedChars = new char[length];
        int j = 0;
        while (j < length)
        {
            decodedChars[j] = (char)(encodedChars[j] + shift);
            decodedChars[j] -= charOffset;
            j++;
        }
        // length sets the output size and must not exceed the input length. Rotation moves the
        // first rotation characters to the end, so with length 5 and rotation 2, abcde becomes
        // cdeab.
        if (rotation > 0)
        {
            char[] copy = new char[length];
            System.arraycopy(decodedChars, 0, copy, 0, length);
            System.arraycopy(copy, 0, decodedChars, length - rotation, rotation);
            System.arraycopy(copy, rotation, decodedChars, 0, length - rotation);
        }
        if (reverse)
        {
            char[] reversed = new char[length];
            int k = 0;
            while (k < length)
            {
                reversed[k] = decodedChars[(length - k - 1)];
                k++;
            }
            decodedChars = reversed;
        }
        return new String(decodedChars);
    }
}
