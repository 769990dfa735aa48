/*
 * Decides how a cycling state ends. Each event either expires the handler, which hands the owner a
 * new handler for the tracked event, or updates the tracked candidate, the active flag and the
 * monitoring or alarm timers. Confidence in args[0] is compared with 0.5, 0.8 or 0.9. The rules
 * run in a fixed order and most of them return early, so the first rule that matches decides the
 * result.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * State implementation for the {@link MetaState#CYCLING} state.
 */
public final class CyclingState extends MetaStateHandler implements MetaStateListener
{
    public CyclingState(
            CacheConfig listener,
            Config2 dispatcher,
            AlarmScheduler timers,
            MetaStateFactory manager,
            MetaState state,
            long deadline) {
        super(listener, dispatcher, timers, manager, state, deadline);
    }

    @Override
    public final void handleEvent(MetaStateEvent event, Object... args)
    {
        // A TIMEOUT always ends the handler. Any other event ends it only if a positive deadline
        // has passed and the event repeats the tracked one, so a deadline of 0 turns this path
        // off. The new handler receives lastSample as its deadline argument.
        if (event.equals(MetaStateEvent.TIMEOUT) || (this.deadline > 0 &&
                event.equals(this.event) &&
                System.currentTimeMillis() > deadline)) {
            owner.onStateChanged(manager.createState(this.event, lastSample), this.event);

            // Only the deadline path stops monitoring; a TIMEOUT leaves monitoring untouched.
            if (!event.equals(MetaStateEvent.TIMEOUT)) {
                stopMonitoring();
            }
        } else {
            // Confident events must carry a Float in args[0]. Without confidence, speed stays 0.0
            // and every threshold is -1, so each below-threshold test fails and each at-or-above
            // test passes.
            float speed = 0.0F;
            if (event.hasConfidence()) speed = (Float) args[0];

            // A confident CYCLING event at 0.5 or more confirms the state. It returns before the
            // logging step, so such events are never logged.
            if (event.equals(MetaStateEvent.CYCLING) && (
                    speed >= (event.hasConfidence() ? 0.5 : -1))) {
                stopMonitoring();
                this.event = event;
                setActive(false);
                return;
            }

            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decode(null, null, 127, "").intern() + this.initialState,
                    decode(null, null, 127, "").intern(), event,
                    decode(null, null, 127, "").intern(), Float.valueOf(speed),
                    decode(null, null, 127, "").intern(), this.event,
                    decode(null, null, 127, "").intern(), Boolean.valueOf(this.active),
                    decode(null, null, 127, "").intern(), Long.valueOf(this.deadline),
                    decode(null, null, 127, "").intern(), Integer.valueOf(this.count));

            // When CYCLING is tracked and confidence falls below 0.5, for example 0.3, the
            // candidate becomes UNKNOWN and a 300000 ms (five minute) monitoring window starts.
            if (this.event.equals(MetaStateEvent.CYCLING)) {
                if (speed < (event.hasConfidence() ? 0.5 : -1)) {
                    this.event = MetaStateEvent.UNKNOWN;
                    setActive(true);
                    startMonitoring(300000L);
                    return;
                }
            }

            // Drops the tracked event when a non-IDLE event arrives below 0.5, or below 0.8 while
            // DRIVING is tracked. The 0.9 choice cannot apply here because DRIVING events are
            // excluded. Example: with DRIVING tracked, WALKING at 0.7 reschedules by 180000 ms and
            // sets the candidate to UNKNOWN.
            if (!this.event.equals(MetaStateEvent.UNKNOWN) && !event.equals(MetaStateEvent.DRIVING)) {
                if (!event.equals(MetaStateEvent.IDLE) &&
                        (speed < (event.hasConfidence() ? 0.5 : -1) ||
                        (this.event.equals(MetaStateEvent.DRIVING) &&
                        speed < (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1)))) {
                    rescheduleWithDelay(180000L);
                    this.event = MetaStateEvent.UNKNOWN;
                    return;
                }
            }

            // From UNKNOWN, IDLE is adopted only at 0.8 or more with isConfirmed true. Every other
            // IDLE event in UNKNOWN stops here and changes nothing.
            if (this.event.equals(MetaStateEvent.UNKNOWN) &&
                    event.equals(MetaStateEvent.IDLE)) {
                if (speed >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1)
                        && isConfirmed()) {
                    this.event = MetaStateEvent.IDLE;
                    setActive(false);
                }
                return;
            }

            // Replaces IDLE, or a confirmed UNKNOWN, with a non-CYCLING, non-IDLE event at 0.8
            // (0.9 for DRIVING). This happens only if more than the alarm delay remains before the
            // deadline: 120000 ms, or 240000 ms for DRIVING. Example: WALKING at 0.85 with 600000
            // ms left schedules a two minute alarm and adopts WALKING. With a deadline of 0 the
            // remaining time is negative, so the result is UNKNOWN.
            if (((this.event.equals(MetaStateEvent.IDLE)) ||
                    (this.event.equals(MetaStateEvent.UNKNOWN) && isConfirmed())) &&
                    (!event.equals(MetaStateEvent.CYCLING)) && !event.equals(MetaStateEvent.IDLE)) {
                if (speed >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1)) {
                    if (!event.equals(MetaStateEvent.DRIVING)) {
                        if ((deadline - System.currentTimeMillis()) > 120000L) {
                            scheduleNextAlarm(120000L);
                            this.event = event;
                            setActive(false);
                        } else {
                            this.event = MetaStateEvent.UNKNOWN;
                        }
                    } else {
                        if ((deadline - System.currentTimeMillis()) > 240000L) {
                            scheduleNextAlarm(240000L);
                            this.event = event;
                            setActive(false);
                        } else {
                            this.event = MetaStateEvent.UNKNOWN;
                        }
                    }
                    return;
                }
            }

            // Any other non-IDLE event while IDLE is tracked reopens the handler with UNKNOWN as
            // the candidate.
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

    private static boolean decodeChars = true;
    private static int charOffset = 262;
    private static boolean decodeBytes = true;
    private static char[] table = { };

    // Decodes an obfuscated string through the lookup table, reading it from bytes, codes or chars
    private static String decode(int[] codes, String text, int shift, String bytesText)
    {
        try
        {
            byte[] encodedBytes = bytesText != null ? bytesText.getBytes("") : null;
            char[] encodedChars = text != null ? text.toCharArray() : null;
            char[] lookup = table;
            int offset = charOffset;
            boolean fromBytes = decodeBytes;
            int k = 0;
            // The bytes input is used whenever decodeBytes is set, the codes array when
            // decodeChars is false, and the text chars otherwise. Output position k takes input
            // element m-1-k, which reverses the order, and charOffset is subtracted from each
            // table entry.
            if (fromBytes)
            {
                int m = encodedBytes.length;
                char[] decoded = new char[m];

                while (k < m)
                {
                    decoded[k] = ((char)(lookup[encodedBytes[(m - 1 - k)] + shift] - offset));

                    k++;
                }
                return new String(decoded);
            }
            if (!decodeChars)
            {
                int m = codes.length;
                char[] decoded = new char[m];

                while (k < m) {
                    decoded[k] = ((char)(lookup[codes[(m - 1 - k)] - shift] - offset));

                    k++;
                }
                return new String(decoded);
            }
            int m = encodedChars.length;
            char[] decoded = new char[m];

            while (k < m) {
                decoded[k] = ((char)(lookup[encodedChars[(m - 1 - k)] - shift] - offset));

                k++;
            }
            return new String(decoded);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so this line throws the argument as it is. The declared
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
