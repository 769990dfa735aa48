/*
 * Holds the current event in the inherited this.event field and reacts to incoming events by
 * confidence, like its sibling handlers. SECONDARY, however, is a resting state: entering it stops
 * monitoring and clears the active flag. Leaving it restarts monitoring for 180000 ms, after which
 * the same event is judged as a new candidate. Losing confidence in a held event is reported to
 * the owner as UNDECIDED rather than stored in this.event.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class RetryStateHandler
extends MetaStateHandler
implements MetaStateListener {

    private static int offset = 158;

    public RetryStateHandler(CacheConfig cacheConfig,
                             Config2 config,
                             AlarmScheduler alarmScheduler,
                             MetaStateFactory metaStateFactory,
                             MetaState metaState,
                             long deadline) {
        super(cacheConfig, config, alarmScheduler, metaStateFactory, metaState, deadline);
    }

    // Decodes an obfuscated string constant: shift, rotate and optionally reverse.
    private static String decodeString(int shift, int rotation, int length,
                                       boolean reverse, String encoded) {
        char[] source = encoded != null ? encoded.toCharArray() : null;

        char[] tmp = new char[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = (char) (source[i] + shift);
            tmp[i] -= offset;
        }

        // With length 5 and rotation 2, entries 2 to 4 move to the front and 0 to 1 to the end, so
        // abcde becomes cdeab.
        if (rotation > 0) {
            char[] tmp2 = new char[length];
            System.arraycopy(tmp, 0, tmp2, 0, length);
            System.arraycopy(tmp2, 0, tmp, length - rotation, rotation);
            System.arraycopy(tmp2, rotation, tmp, 0, length - rotation);
        }

        if (reverse) {
            char[] tmp2 = new char[length];
            for (int i = 0; i < length; i++) {
                tmp2[i] = tmp[length - i - 1];
            }
            tmp = tmp2;
        }
        return new String(tmp);
    }

	@Override
	public final void handleEvent(MetaStateEvent event, Object... params) {
		if (!event.equals(MetaStateEvent.REPORT)) {
			if (deadline <= 0L || !event.equals(this.event)
					|| System.currentTimeMillis() <= deadline) {
				float absoluteAvarageChange = 0.0F;
				// events that carry a confidence pass it as the first parameter
				if (event.hasConfidence()) {
					absoluteAvarageChange = (Float) params[0];
				}

				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
					decodeString(250, 20, 29, false, "").intern()
						+ initialState,
					decodeString(267, 5, 5, true, "").intern(), event,
					decodeString(261, 2, 10, true, "").intern(), absoluteAvarageChange,
					decodeString(260, 1, 9, false, "").intern(), this.event,
					decodeString(260, 14, 15, false, "").intern(), active,
					decodeString(259, 12, 14, false, "").intern(), deadline,
					decodeString(261, 17, 17, false, "").intern(), count);

				// A SECONDARY at 0.5 or more, or one without a confidence, wins over whatever is
				// held and ends handling.
				if (event.equals(MetaStateEvent.SECONDARY)) {
					if (absoluteAvarageChange >= (event.hasConfidence() ? 0.5 : -1.0)) {
						stopMonitoring();
						this.event = event;
						setActive(false);
						return;
					}
				}

				// Reached with a non-SECONDARY event or a SECONDARY below 0.5; only the former
				// leaves SECONDARY.
				if (this.event.equals(MetaStateEvent.SECONDARY)
					&& !event.equals(MetaStateEvent.SECONDARY)) {
					startMonitoring(180000L);
					this.event = MetaStateEvent.UNDECIDED;
				}

				// Returns whether or not the candidate is confirmed, so an UNDECIDED state never
				// reaches the drop checks below.
				if (this.event.equals(MetaStateEvent.UNDECIDED) && !event.equals(MetaStateEvent.SECONDARY)) {
					double threshold = -1.0;
					if (event.hasConfidence()) {
						threshold = event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8;
					}
					if (absoluteAvarageChange >= threshold) {
						if (event.equals(MetaStateEvent.STRICT)) {
							scheduleNextAlarm(240000L);
						} else {
							scheduleNextAlarm(120000L);
						}
						this.event = event;
					}
					return;
				}
				// Only the owner is told UNDECIDED; this.event stays STRICT, so the next check can
				// report again, e.g. STRICT held and confidence 0.3.
				if (this.event.equals(MetaStateEvent.STRICT)) {
					if (absoluteAvarageChange < (event.hasConfidence()
						? (event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8)
						: -1.0)) {
						stopMonitoring();
						owner.onStateChanged(manager.createState(MetaStateEvent.UNDECIDED, this.lastSample), MetaStateEvent.UNDECIDED);
					}
				}
				if (!this.event.equals(MetaStateEvent.SECONDARY)
					&& !this.event.equals(MetaStateEvent.UNDECIDED)
					&& absoluteAvarageChange < (event.hasConfidence() ? 0.5 : -1.0)) {
					stopMonitoring();
					owner.onStateChanged(manager.createState(MetaStateEvent.UNDECIDED, this.lastSample), MetaStateEvent.UNDECIDED);
				}
				return;
			}
		}
		// Sends the held event to the owner; monitoring stops only when the deadline has expired,
		// not on REPORT.
		owner.onStateChanged(manager.createState(this.event, this.lastSample), this.event);
		if (!event.equals(MetaStateEvent.REPORT)) {
			stopMonitoring();
		}
	}

	@Override
	public final MetaState getState() {
	    return initialState;
	}

}
