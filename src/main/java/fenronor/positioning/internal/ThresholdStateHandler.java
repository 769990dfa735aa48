/*
 * Confirms events from confidence and time left until the deadline, keeping the held event in the
 * inherited this.event field. PRIMARY and SECONDARY act as resting states. The inherited active
 * flag is cleared whenever an event is adopted and set again when falling back to UNDECIDED. From
 * UNDECIDED, a candidate is accepted only while that flag is set. STRICT needs more than 240000 ms
 * remaining before the deadline and other events more than 120000 ms; otherwise the state returns
 * to UNDECIDED. REPORT and expired repeats go to the owner as in the other handlers.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class ThresholdStateHandler
extends MetaStateHandler
implements MetaStateListener {

    private static boolean useChars = true;
    private static int offset = 162;
    private static boolean useBytes = true;
    private static char[] table = {};

    public ThresholdStateHandler(CacheConfig cacheConfig,
                                 Config2 config,
                                 AlarmScheduler alarmScheduler,
                                 MetaStateFactory metaStateFactory,
                                 MetaState metaState,
                                 long deadline) {
        super(cacheConfig, config, alarmScheduler, metaStateFactory, metaState, deadline);
    }

	@Override
	public final void handleEvent(MetaStateEvent event, Object... params) {
	    if (!event.equals(MetaStateEvent.REPORT)
	        && (deadline <= 0L
	            || !event.equals(this.event)
	            || System.currentTimeMillis() <= deadline)) {
	      float absoluteAvarageChange = 0.0F;
	      // events that carry a confidence pass it as the first parameter
	      if (event.hasConfidence()) {
	        absoluteAvarageChange = (Float) params[0];
	      }
	      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
	          decodeString(null, null, 127, "").intern()
	              + initialState,
	          decodeString(null, null, 127, "").intern(), event,
	          decodeString(null, null, 127, "").intern(), absoluteAvarageChange,
	          decodeString(null, null, 127, "").intern(), this.event,
	          decodeString(null, null, 127, "").intern(), active,
	          decodeString(null, null, 127, "").intern(), deadline,
	          decodeString(null, null, 127, "").intern(), count);

	      // A confident PRIMARY overrides any held event, stops monitoring and clears active so no
	      // candidate is taken afterwards.
	      if (event.equals(MetaStateEvent.PRIMARY)) {
	        if (absoluteAvarageChange >= (event.hasConfidence() ? 0.5 : -1.0)) {
	          stopMonitoring();
	          this.event = event;
	          setActive(false);
	          return;
	        }
	      }
	      // Leaving PRIMARY sets active and monitors for 300000 ms, e.g. any event at 0.4 while
	      // PRIMARY is held.
	      if (this.event.equals(MetaStateEvent.PRIMARY)) {
	        if (absoluteAvarageChange < (event.hasConfidence() ? 0.5 : -1.0)) {
	          this.event = MetaStateEvent.UNDECIDED;
	          setActive(true);
	          startMonitoring(300000L);
	          return;
	        }
	      }
	      // Only events other than STRICT and SECONDARY can drop a held event here, so the nested
	      // STRICT test always yields 0.8 (or -1.0 without a confidence); e.g. STRICT held and 0.7
	      // reschedules 180000 ms and becomes UNDECIDED.
	      if (!this.event.equals(MetaStateEvent.UNDECIDED)) {
	        if (!event.equals(MetaStateEvent.STRICT) && !event.equals(MetaStateEvent.SECONDARY)) {
	          if (absoluteAvarageChange < (event.hasConfidence() ? 0.5 : -1.0)
	              || this.event.equals(MetaStateEvent.STRICT)
	              && absoluteAvarageChange < (event.hasConfidence()
	                  ? (event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8)
	                  : -1.0)) {
	            rescheduleWithDelay(180000L);
	            this.event = MetaStateEvent.UNDECIDED;
	            return;
	          }
	        }
	      }
	      if (this.event.equals(MetaStateEvent.UNDECIDED)) {
	        if (event.equals(MetaStateEvent.SECONDARY)) {
	          // The incoming event is SECONDARY here, so the 0.9 branch is never taken and the
	          // threshold is 0.8.
	          double threshold = 0.8;
	          if (event.hasConfidence()) {
	            if (event.equals(MetaStateEvent.STRICT)) {
	              threshold = 0.9;
	            }
	          } else {
	            threshold = -1.0;
	          }
	          // An inactive UNDECIDED state ignores SECONDARY, yet the method still returns here.
	          if (absoluteAvarageChange >= threshold && isActive()) {
	            this.event = MetaStateEvent.SECONDARY;
	            setActive(false);
	          }
	          return;
	        }
	      }
	      if (this.event.equals(MetaStateEvent.SECONDARY)
	          || this.event.equals(MetaStateEvent.UNDECIDED) && isActive()) {
	        // From SECONDARY or an active UNDECIDED, a candidate needs both its confidence
	        // threshold and enough time left; deadline minus now is negative when deadline is zero
	        // or less, so nothing is confirmed then.
	        if (!event.equals(MetaStateEvent.PRIMARY) && !event.equals(MetaStateEvent.SECONDARY)) {
	          double threshold = event.hasConfidence()
	              ? (event.equals(MetaStateEvent.STRICT) ? 0.9 : 0.8)
	              : -1.0;
	          if (absoluteAvarageChange >= threshold) {
	            if (event.equals(MetaStateEvent.STRICT)) {
	              // E.g. with 200000 ms left, STRICT at 0.95 returns to UNDECIDED while another
	              // event at 0.85 schedules a 120000 ms alarm.
	              if (deadline - System.currentTimeMillis() > 240000L) {
	                scheduleNextAlarm(240000L);
	                this.event = event;
	                setActive(false);
	                return;
	              }
	              this.event = MetaStateEvent.UNDECIDED;
	              return;
	            }
	            if (deadline - System.currentTimeMillis() > 120000L) {
	              scheduleNextAlarm(120000L);
	              this.event = event;
	              setActive(false);
	              return;
	            }
	            this.event = MetaStateEvent.UNDECIDED;
	            return;
	          }
	        }
	      }
	      // A SECONDARY not replaced above, such as one followed by a low-confidence candidate,
	      // falls back to UNDECIDED with active set.
	      if (this.event.equals(MetaStateEvent.SECONDARY) && !event.equals(MetaStateEvent.SECONDARY)) {
	        this.event = MetaStateEvent.UNDECIDED;
	        setActive(true);
	      }
	      return;
	    }
	    // Reports the held event, not the incoming one; only an expired repeat also stops
	    // monitoring.
	    owner.onStateChanged(manager.createState(this.event, this.lastSample), this.event);
	    if (!event.equals(MetaStateEvent.REPORT)) {
	      stopMonitoring();
	    }
	}

	@Override
	public final MetaState getState() {
	    return initialState;
	}

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(int[] codes, String chars, int shift, String bytes) {
        try {
            byte[] encodedBytes = bytes != null ? bytes.getBytes("") : null;
            char[] encodedChars = chars != null ? chars.toCharArray() : null;
            // useBytes is checked first, then useChars. Each path reads its input from last
            // element to first and uses it, offset by shift, as a table index, with shift added
            // for bytes and subtracted for chars and codes. It then subtracts offset from the
            // table entry.
            if (!useBytes) {
                if (useChars) {
                    int length = encodedChars.length;
                    char[] result = new char[length];
                    for (int index = 0; index < length; index++) {
                        result[index] = (char) (table[encodedChars[length - 1 - index] - shift] - offset);
                    }
                    return new String(result);
                }
                int length = codes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
                }
                return new String(result);
            }
            int length = encodedBytes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[encodedBytes[length - 1 - index] + shift] - offset);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
