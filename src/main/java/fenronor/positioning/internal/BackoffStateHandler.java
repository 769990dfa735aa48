/*
 * Runs a state machine over incoming MetaStateEvent values. The event it currently holds is kept
 * in the inherited this.event field, and the confidence carried by each event decides whether to
 * confirm it or fall back to UNDECIDED. Confirming an event schedules an alarm whose length
 * depends on whether the event is STRICT. A REPORT event, or a repeat of the held event after a
 * positive deadline has passed, instead hands the owner a state built from this.event and
 * lastSample.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class BackoffStateHandler
        extends MetaStateHandler
        implements MetaStateListener {

    private static int charBase = -1382760022;
    private static int lengthOffset = 65;
    private static int tableBase = 861974884;
    private static byte[] table = {};

    public BackoffStateHandler(CacheConfig cacheConfig,
                               Config2 config,
                               AlarmScheduler alarmScheduler,
                               MetaStateFactory metaStateFactory,
                               MetaState metaState,
                               long deadline) {
        super(cacheConfig, config, alarmScheduler, metaStateFactory, metaState, deadline);
    }

    @Override
    public final void handleEvent(MetaStateEvent event, Object... params) {
        // Events are evaluated here unless they are REPORT or a repeat of the held event arriving
        // after a positive deadline; with a deadline of zero or less only REPORT reaches the
        // reporting path.
        if (!event.equals(MetaStateEvent.REPORT)
                && (deadline <= 0L
                || !event.equals(this.event)
                || System.currentTimeMillis() <= deadline)) {
            // Events without a confidence keep 0.0, which never falls below any of the -1.0
            // thresholds used for them below.
            float absoluteAvarageChange = 0.0F;
            // events that carry a confidence pass it as the first parameter
            if (event.hasConfidence()) {
                absoluteAvarageChange = (Float) params[0];
            }
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decodeString(-66, (byte) 0, (short) 0, 1382760099, -861974884).intern()
                       + initialState,
                    decodeString(-66, (byte) 0, (short) 0, 1382760123, -861974855).intern(), event,
                    decodeString(-66, (byte) 0, (short) 0, 1382760121, -861974850).intern(), absoluteAvarageChange,
                    decodeString(-66, (byte) 0, (short) 0, 1382760131, -861974840).intern(), this.event,
                    decodeString(-66, (byte) 0, (short) 0, 1382760131, -861974831).intern(), active,
                    decodeString(-66, (byte) 0, (short) 0, 1382760131, -861974816).intern(), deadline,
                    decodeString(-66, (byte) 0, (short) 0, 1382760131, -861974802).intern(), count);

            // A held STRICT drops to UNDECIDED under 0.9 for an incoming STRICT or 0.8 for other
            // events; e.g. STRICT at 0.85 stops monitoring, while a non-STRICT event at 0.85 keeps
            // STRICT.
            if (this.event.equals(MetaStateEvent.STRICT)) {
                if (absoluteAvarageChange
                      < (event.hasConfidence() ? (event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8) : -1.0)) {
                    stopMonitoring();
                    this.event = MetaStateEvent.UNDECIDED;
                    return;
                }
            }
            // From UNDECIDED, STRICT at 0.92 schedules a 240000 ms alarm and becomes the held
            // event, while STRICT at 0.85 leaves the state UNDECIDED.
            if (this.event.equals(MetaStateEvent.UNDECIDED)) {
                double threshold = -1.0;
                if (event.hasConfidence()) {
                    threshold = event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8;
                }
                if (absoluteAvarageChange >= threshold) {
                    if (event.equals(MetaStateEvent.STRICT)) {
                        scheduleNextAlarm(240000L);
                    }
                    else { scheduleNextAlarm(120000L); }
                    this.event = event;
                    return;
                }
            } else if (absoluteAvarageChange < (event.hasConfidence() ? 0.5 : -1.0)) {
                stopMonitoring();
                this.event = MetaStateEvent.UNDECIDED;
            }
            return;
        }
        // Reports the held event, not the incoming one; REPORT leaves monitoring running, an
        // expired repeat stops it.
        owner.onStateChanged(manager.createState(this.event, this.lastSample), this.event);
        if (!event.equals(MetaStateEvent.REPORT)) {
            stopMonitoring();
        }
    }

    @Override
    public final MetaState getState() {
        // Returns the state given to the constructor, not one derived from the held event.
        return initialState;
    }

    /**
     * Decodes an obfuscated string constant from the byte table.
     *
     * @param lengthBase  added to the length offset; -1 means the length is read from the table
     * @param mask        xor mask applied to each delta
     * @param shift       added to each table byte
     * @param firstChar   encoded first character
     * @param index       position in the table
     * @return the decoded string
     */
    private static String decodeString(int lengthBase, byte mask, short shift, int firstChar,
                                       int index) {
        StringBuilder st = new StringBuilder();

        // A sum of -1 makes the length come from the table, and the backward walk then starts one
        // entry further on.
        int len = lengthBase + lengthOffset;
        boolean readLength = len == -1;
        if (readLength) {
            len = (byte) (table[tableBase + index] + lengthOffset);
        }
        if (len > 0) {
            int end = index + len - 2 + tableBase + (readLength ? 1 : 0);
            // Each character after the first adds to the previous one a table delta, read from end
            // toward lower indices.
            char ch = (char) (firstChar + charBase);
            st.append(ch);
            for (int position = 1; position < len; position++) {
                ch += (byte) (table[end] + shift) ^ mask;
                end--;
                st.append(ch);
            }
        }
        return st.toString();
    }
}
