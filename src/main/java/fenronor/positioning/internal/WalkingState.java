/*
 * Runs a state machine that moves the current phase held in this.event among UNKNOWN, READY,
 * NOT_BELOW_GROUND, PANIC and other events, driven by each incoming MetaStateEvent and a float
 * level taken from its first argument. The level is compared with thresholds of 0.5, 0.8 or 0.9
 * when the event carries a value, or with -1.0 when it does not. Changes in phase are tied to
 * calls into the inherited monitoring and alarm methods and to the inherited active flag. The
 * owner is notified only when OVER arrives or a repeated event finds the deadline passed.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class WalkingState extends MetaStateHandler implements MetaStateListener {
    
    @Override
    public final void handleEvent(MetaStateEvent event, Object... args) {
        int counter = nextIndex + 47;
        lastIndex = counter % 128;
        int parity = counter % 2;
        // OVER always finishes; otherwise a positive deadline finishes only when the incoming
        // event repeats the current phase after that deadline has passed.
        if ((event.equals(MetaStateEvent.OVER) || (deadline > 0 && event.equals(this.event) && System.currentTimeMillis() > deadline)))
        {
            owner.onStateChanged(manager.createState(this.event, lastSample), this.event);
            // Monitoring is stopped only for the deadline case, not on OVER.
            if (!event.equals(MetaStateEvent.OVER)) {
                counter = nextIndex + 39;
                lastIndex = counter % 128;
                parity = counter % 2;
                stopMonitoring();
            }
            return;
        }
        // Without a value the level stays 0; with one, args[0] must hold a non-null Float or the
        // unboxing cast throws.
        float groundLevel = 0.0F;
        if (event.hasValue()) {
            groundLevel = (Float) args[0];
        }

        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                decodeString("", true, new int[]{}).intern() + this.initialState,
                decodeString("", true, new int[]{}).intern(), event,
                decodeString("", false, new int[]{}).intern(), groundLevel,
                decodeString("", false, new int[]{}).intern(), this.event,
                decodeString("", true, new int[]{}).intern(), active,
                decodeString("", false, new int[]{}).intern(), deadline,
                decodeString("", false, new int[]{}).intern(), count);
        // With a value the bar is 0.5; without one it is -1.0, so a valueless NOT_BELOW_GROUND
        // with level 0 always passes and becomes the inactive phase with monitoring stopped.
        if (event.equals(MetaStateEvent.NOT_BELOW_GROUND)
                && groundLevel >= (event.hasValue() ? 0.5 : -1.0)) {
            counter = nextIndex + 1;
            lastIndex = counter % 128;
            parity = counter % 2;
            stopMonitoring();
            this.event = event;
            setActive(false);
            return;
        }
        // Leaving NOT_BELOW_GROUND: a level below the bar, e.g. 0.3 against 0.5, drops to UNKNOWN,
        // reactivates and starts monitoring for 300000 ms (five minutes).
        if (this.event.equals(MetaStateEvent.NOT_BELOW_GROUND)) {
            counter = lastIndex + 71;
            nextIndex = counter % 128;
            parity = counter % 2;
            if (groundLevel < (event.hasValue() ? 0.5 : -1.0)) {
                this.event = MetaStateEvent.UNKNOWN;
                setActive(true);
                startMonitoring(5 * 60 * 1000);
                return;
            }
        }
        // Base threshold for the later blocks; it is raised to 0.9 for PANIC events and replaced
        // by -1.0 for valueless events.
        double threshold = 0.8;
        // Stability check for every phase but UNKNOWN, skipped for PANIC and READY events, so the
        // nested condition can only yield 0.8 or -1.0. Example: phase PANIC, incoming value 0.7,
        // so 0.7 < 0.8, the check reschedules after 180000 ms and the phase falls back to UNKNOWN.
        if (!this.event.equals(MetaStateEvent.UNKNOWN)
                && !event.equals(MetaStateEvent.PANIC)
                && !event.equals(MetaStateEvent.READY)) {
            double level = groundLevel;
            double minimum;
            if (event.hasValue()) {
                counter = lastIndex + 21;
                nextIndex = counter % 128;
                parity = counter % 2;
                minimum = 0.5;
            } else {
                minimum = -1.0;
            }
            if (level < minimum || this.event.equals(MetaStateEvent.PANIC)
                    && level < (event.hasValue() ? event.equals(MetaStateEvent.PANIC) ? 0.9 : 0.8 : -1.0)) {
                rescheduleWithDelay(3 * 60 * 1000);
                // we are not yet in stable enough conditions
                this.event = MetaStateEvent.UNKNOWN;
                return;
            }
        }
        // In the UNKNOWN phase only a READY event is handled here; any other event leaves the
        // block and is handled by the transition block.
        readyCheck: {
            if (this.event.equals(MetaStateEvent.UNKNOWN)) {
                counter = lastIndex + 87;
                nextIndex = counter % 128;
                if (counter % 2 == 0) {
                    boolean ready = event.equals(MetaStateEvent.READY);
                    int length = ((Object[]) null).length;
                    if (!ready) {
                        break readyCheck;
                    }
                } else if (!event.equals(MetaStateEvent.READY)) {
                    break readyCheck;
                }
                // A READY event keeps the 0.8 bar, or -1.0 when valueless; the phase returns to
                // READY only while active, and the method returns whether or not it does.
                double level = groundLevel;
                if (event.hasValue()) {
                    if (event.equals(MetaStateEvent.PANIC)) {
                        threshold = 0.9;
                    }
                } else {
                    threshold = -1.0;
                }
                if (level >= threshold && isActive()) {
                    counter = nextIndex + 17;
                    lastIndex = counter % 128;
                    parity = counter % 2;
                    // we are ready again
                    this.event = MetaStateEvent.READY;
                    setActive(false);
                }
                return;
            }
        }
        // The transition block runs for the READY phase, or for UNKNOWN while active; any other
        // phase goes straight to the final check.
        transition: {
            if (!this.event.equals(MetaStateEvent.READY)) {
                if (!this.event.equals(MetaStateEvent.UNKNOWN)) {
                    break transition;
                }
                counter = nextIndex + 93;
                lastIndex = counter % 128;
                parity = counter % 2;
                if (!isActive()) {
                    break transition;
                }
            }
            // NOT_BELOW_GROUND and READY events skip this part. At or above the threshold only
            // PANIC events change anything; other events return with no change.
            if (!event.equals(MetaStateEvent.NOT_BELOW_GROUND)
                    && !event.equals(MetaStateEvent.READY)) {
                double level = groundLevel;
                if (event.hasValue()) {
                    if (event.equals(MetaStateEvent.PANIC)) {
                        threshold = 0.9;
                    }
                } else {
                    threshold = -1.0;
                }
                if (level >= threshold) {
                    if (event.equals(MetaStateEvent.PANIC)) {
                        // A PANIC event is adopted only if more than 240 s remain before the
                        // deadline, e.g. 300 s left schedules an alarm 240 s out, while 200 s left
                        // drops the phase to UNKNOWN.
                        if (deadline - System.currentTimeMillis() > 240 * 1000)
                        {
                            counter = nextIndex + 119;
                            lastIndex = counter % 128;
                            if (counter % 2 != 0) {
                                scheduleNextAlarm(240 * 1000);
                                this.event = event;
                                setActive(true);
                                return;
                            }
                            scheduleNextAlarm(240 * 1000);
                            this.event = event;
                            setActive(false);
                            return;
                        }
                        this.event = MetaStateEvent.UNKNOWN;
                        return;
                    }
                } else {
                    // Below the threshold the window is 120 s: e.g. level 0.4 with 150 s left
                    // schedules an alarm 120 s out and adopts the event; 100 s left drops to
                    // UNKNOWN.
                    if (deadline - System.currentTimeMillis() > 120 * 1000)
                    {
                        counter = nextIndex + 105;
                        lastIndex = counter % 128;
                        if (counter % 2 != 0) {
                            scheduleNextAlarm(120 * 1000);
                            this.event = event;
                            setActive(true);
                            return;
                        }
                        scheduleNextAlarm(120 * 1000);
                        this.event = event;
                        setActive(false);
                        return;
                    }
                    this.event = MetaStateEvent.UNKNOWN;
                }
                return;
            }
        }
        // Any non-READY event reaching here while in READY, such as a NOT_BELOW_GROUND with a low
        // level, returns the phase to UNKNOWN and reactivates it.
        if (this.event.equals(MetaStateEvent.READY)
                && !event.equals(MetaStateEvent.READY))
        {
            this.event = MetaStateEvent.UNKNOWN;
            setActive(true);
        }
        return;
    }
    
    private static int lastIndex;
    
    private static int nextIndex = 1;
    
    /**
     * Source chars for decodeString, which copies a slice of this table selected by its params.
     */
    private static char [] charTable = {};
    
    /**
     * All arguments go unchanged to MetaStateHandler.
     */
    public WalkingState(CacheConfig cacheConfig, Config2 config,
                             AlarmScheduler scheduler, MetaStateFactory factory, MetaState initialState, long deadline)
    {
        super(cacheConfig, config, scheduler, factory, initialState, deadline);
    }
    
    /**
     * Returns the initial state given at construction, not the phase currently held in this.event.
     */
    @Override
    public final MetaState getState()
    {
        int counter = nextIndex + 77;
        lastIndex = counter % 128;
        int parity = counter % 2;
        MetaState state = this.initialState;
        counter = lastIndex + 1;
        nextIndex = counter % 128;
        parity = counter % 2;
        return state;
    }
    
    /**
     * The cast to T is erased at run time, so any throwable, including a checked one, is thrown as
     * is without being declared; the RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw(T)t;
    }
    
    /**
     * params holds, in order, start index, length, salt and shift. The result is built by copying
     * that slice of charTable, optionally combining each char with the previously decoded one,
     * rotating left by shift, optionally reversing, and finally subtracting salt from every char.
     */
    private static String decodeString(String str, boolean reversed, int[] params)
    {
        try
        {
            // Get byte array
            byte[] str_bytes = null;
            int index = 0;
            if (str != null)
            {
                int counter = lastIndex + 27;
                nextIndex = counter % 128;
                if (counter % 2 == 0)
                {
                    str_bytes = str.getBytes("");
                    int trap = 1 / 0;
                }
                else
                {
                    str_bytes = str.getBytes("");
                }
            }
            // Extract params
            int start_index = params[0];
            int len = params[1];
            int salt = params[2];
            int shift = params[3];
            // Get chars
            char[] table = charTable;
            char[] chars = new char[len];
            System.arraycopy(table, start_index, chars, 0, len);
            char[] decoded;
            if (str_bytes != null)
            {
                decoded = new char[len];
                char previous = '\0';
                for (int i = 0; i < len; i++)
                {
                    if (str_bytes[i] == 1)
                    {
                        int counter = nextIndex + 79;
                        lastIndex = counter % 128;
                        if (counter % 2 == 0)
                        {
                            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                        }
                        else
                        {
                            decoded[i] = (char) ((chars[i] << 0) - 0 - previous);
                        }
                    }
                    else
                    {
                        // Each output depends on the previous output, e.g. chars 97 with previous
                        // 0 gives 194, which becomes the previous value for the next char.
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    // Set previous
                    previous = decoded[i];
                }
            }
            else
            {
                decoded = chars;
            }
            // Rotate by shift
            if (shift > 0)
            {
                // Left rotation: the first shift chars move to the end, e.g. "abcde" with shift 2
                // becomes "cdeab".
                char[] copy = new char[len];
                System.arraycopy(decoded, 0, copy, 0, len);
                int l = len - shift;
                System.arraycopy(copy, 0, decoded, l, shift);
                System.arraycopy(copy, shift, decoded, 0, l);
                int counter = nextIndex + 81;
                lastIndex = counter % 128;
                int parity = counter % 2;
            }
            // Reverse
            char[] result_chars;
            if (reversed)
            {
                result_chars = new char[len];
                int i = 0;
                while (i < len)
                {
                    int counter = nextIndex + 21;
                    lastIndex = counter % 128;
                    if (counter % 2 != 0)
                    {
                        result_chars[i] = decoded[len % i * 0];
                        i += 24;
                        continue;
                    }
                    // Reversal maps decoded[len - 1 - i] to position i.
                    result_chars[i] = decoded[len - i - 1];
                    i++;
                }
            }
            else
            {
                result_chars = decoded;
            }
            // Remove salt
            if (salt > 0)
            {
                // Each char drops by salt, e.g. 101 with salt 4 becomes 97.
                for (; index < len; index++)
                    result_chars[index] -= salt;
            }
            // Return string
            return new String(result_chars);
        }
        catch (Throwable t)
        {
            // Any failure is passed to the caller unchanged through rethrow rather than wrapped.
            throw rethrow(t);
        }
    }
    
}
