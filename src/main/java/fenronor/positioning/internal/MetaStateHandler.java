/*
 * Keeps the timing record for one motion meta state: the pending state, the last event and its
 * time, an active flag, a deadline, a count, and sample and start times. MetaStateStore builds a
 * subclass chosen by the stored state and then restores the saved values through update.
 * startMonitoring stamps lastStart and calls scheduleNextAlarm, which sets the deadline and arms
 * AlarmScheduler. rescheduleWithDelay extends a deadline that is still in the future by three
 * minutes. stopMonitoring clears the deadline and lastSample and cancels the alarm.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public class MetaStateHandler {
   /**
    * The factory that built this handler, passed as the fourth constructor argument.
    */
   protected MetaStateFactory manager = null;
   private static int counterA = 1;
   private static int counterB = 0;
   /**
    * The pending state set by update, which is separate from initialState; it stays null until
    * update runs.
    */
   public MetaState state;
   protected MetaStateEvent event;
   public long eventTime;
   /**
    * The absolute wall-clock time in milliseconds when the scheduled alarm is due, or -1 when none
    * is scheduled, as set by the constructor and stopMonitoring.
    */
   protected long deadline;
   protected int count;
   protected boolean active;
   /**
    * Holds -1 until scheduleNextAlarm sets it to 120000 ms before the moment of scheduling.
    */
   public long lastSample;
   /**
    * Only startMonitoring writes this, just before it schedules.
    */
   public long lastStart;
   public long duration;
   /**
    * The state this handler stands for, fixed at construction; MetaStateStore picks the subclass
    * to match it.
    */
   protected MetaState initialState;
   private static int decodeOffset = 121;
   protected CacheConfig owner;
   private Config2 helper;
   /**
    * Each scheduleNextAlarm and stopMonitoring call goes through this scheduler; scheduleAlarm
    * cancels any earlier broadcast with the same request code, so a new schedule replaces the old
    * one.
    */
   private AlarmScheduler alarm;

   // Decodes an obfuscated string constant: shifts, rotates and optionally reverses its characters.
   private static String decodeString(int offset, int factor, int length, boolean reverse, String encoded) {
      char[] outputBuffer = null;
      Object data;
      if(encoded != null) {
         int idx = counterA + 27;
         counterB = idx % 128;
         data = encoded.toCharArray();
      } else {
         data = null;
      }

      char[] inputSlice = (char[])data;
      char[] decodedBuffer = new char[length];

      int outputIndex = 0;
      while(outputIndex < length) {
         int idx = counterB + 3;
         counterA = idx % 128;
         if(idx % 2 == 0) {
            decodedBuffer[outputIndex] = (char)(offset - inputSlice[outputIndex]);
            decodedBuffer[outputIndex] += decodeOffset;
            outputIndex += 73;
         } else {
            decodedBuffer[outputIndex] = (char)(inputSlice[outputIndex] + offset);
            decodedBuffer[outputIndex] -= decodeOffset;
            ++outputIndex;
         }
      }

      // A positive factor rotates the buffer left by factor places, so "abcde" with factor 2
      // becomes "cdeab".
      if(factor > 0) {
         int idx = counterB + 25;
         counterA = idx % 128;
         if(idx % 2 == 0) {
            outputBuffer = new char[length];
            System.arraycopy(decodedBuffer, 0, outputBuffer, 0, length);
            System.arraycopy(outputBuffer, 0, decodedBuffer, length + factor, 0 + factor);
            System.arraycopy(outputBuffer, factor, decodedBuffer, 0, length - factor);
         } else {
            outputBuffer = new char[length];
            System.arraycopy(decodedBuffer, 0, outputBuffer, 0, length);
            System.arraycopy(outputBuffer, 0, decodedBuffer, length - factor, factor);
            System.arraycopy(outputBuffer, factor, decodedBuffer, 0, length - factor);
         }
      }

      // Reversal happens after the rotation, so it works on the rotated text.
      if(reverse) {
         int idx = counterA + 7;
         counterB = idx % 128;
         outputBuffer = new char[length];
         idx = counterA + 85;
         counterB = idx % 128;

         int row;
         for(row = 0; row < length; ++row) {
            outputBuffer[row] = decodedBuffer[length - row - 1];
         }

         decodedBuffer = outputBuffer;
      }

      return new String(decodedBuffer);
   }

   /**
    * The time fields start at -1 and count at 0, so a fresh handler reports no deadline; duration
    * is written twice and initialDuration is the value kept.
    */
   public MetaStateHandler(CacheConfig owner, Config2 helper, AlarmScheduler alarm, MetaStateFactory manager, MetaState initialState, long initialDuration) {
      this.event = MetaStateEvent.NONE;
      this.eventTime = 0L;
      this.duration = -1L;
      this.lastStart = -1L;
      this.lastSample = -1L;
      this.deadline = -1L;
      this.count = 0;
      this.owner = owner;
      this.helper = helper;
      this.alarm = alarm;
      this.manager = manager;
      this.initialState = initialState;
      this.duration = initialDuration;
   }

   /**
    * Restores every mutable field in one call; MetaStateStore passes the stored boolean as active
    * and the stored long as deadline.
    */
   public final void update(MetaStateEvent event, long eventTime, MetaState state, boolean active, long deadline, int count, long lastSample) {
      int idx = counterA + 95;
      counterB = idx % 128;
      this.event = event;
      this.eventTime = eventTime;
      this.state = state;
      this.active = active;
      this.deadline = deadline;
      this.count = count;
      this.lastSample = lastSample;
      idx = counterA + 119;
      counterB = idx % 128;
      if(idx % 2 != 0) {
         return;
      }

      ((MetaStateHandler) null).hashCode();
   }

   /**
    * Returns NONE until update or setEvent stores another event.
    */
   public final MetaStateEvent getEvent() {
      int idx = counterB + 85;
      counterA = idx % 128;
      MetaStateEvent result;
      if(idx % 2 != 0) {
         result = this.event;
      } else {
         result = this.event;
         int length = ((Object[])null).length;
      }

      idx = counterB + 67;
      counterA = idx % 128;
      if(idx % 2 == 0) {
         int length = ((Object[])null).length;
      }

      return result;
   }

   public final MetaState getInitialState() {
      int idx = counterB + 33;
      counterA = idx % 128;
      MetaState result = this.initialState;
      idx = counterA + 11;
      counterB = idx % 128;
      if(idx % 2 != 0) {
         int length = ((Object[])null).length;
      }

      return result;
   }

   /**
    * Reads the same active field that isEnabled returns.
    */
   public final boolean isActive() {
      int idx = counterA + 63;
      counterB = idx % 128;
      boolean result;
      if(idx % 2 != 0) {
         result = this.active;
         ((MetaStateHandler) null).hashCode();
      } else {
         result = this.active;
      }

      idx = counterB + 7;
      counterA = idx % 128;
      if(idx % 2 == 0) {
         int trap = 52 / 0;
      }

      return result;
   }

   public final void setActive(boolean active) {
      int idx = counterB + 73;
      counterA = idx % 128;
      if(idx % 2 != 0) {
         this.active = active;
      } else {
         this.active = active;
         int trap = 0 / 0;
      }

      idx = counterB + 67;
      counterA = idx % 128;
      if(idx % 2 != 0) {
         return;
      }

      int trap = 85 / 0;
   }

   public final boolean isEnabled() {
      int idx = counterA + 25;
      counterB = idx % 128;
      boolean result;
      if(idx % 2 != 0) {
         result = this.active;
         int length = ((Object[])null).length;
      } else {
         result = this.active;
      }

      idx = counterA + 69;
      counterB = idx % 128;
      return result;
   }

   /**
    * Returns an absolute timestamp, or -1 when nothing is scheduled.
    */
   public final long getDeadline() {
      int idx = counterB + 55;
      counterA = idx % 128;
      long result;
      if(idx % 2 != 0) {
         result = this.deadline;
      } else {
         result = this.deadline;
         int trap = 20 / 0;
      }

      idx = counterA + 65;
      counterB = idx % 128;
      return result;
   }

   /**
    * Example: with the deadline 60000 ms ahead, diff is 60000 and the alarm is set 240000 ms from
    * now, which is the old deadline plus 180000. If the deadline is -1 or has already passed, diff
    * is not positive and the caller's millis is used unchanged.
    */
   public final void rescheduleWithDelay(long millis) {
      int idx = counterA + 115;
      counterB = idx % 128;
      long diff = this.deadline - System.currentTimeMillis();
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE, decodeString(215, 10, 10, false, "").intern(), decodeString(215, 11, 21, false, "").intern(), Long.valueOf(180000L), decodeString(217, 13, 14, true, "").intern(), Long.valueOf(diff));
      if(diff > 0L) {
         idx = counterB + 77;
         counterA = idx % 128;
         millis = diff + 180000L;
      }

      this.scheduleNextAlarm(millis);
   }

   /**
    * lastStart is taken before scheduling, so it is never later than the new deadline.
    */
   public final void startMonitoring(long millis) {
      int idx = counterB + 123;
      counterA = idx % 128;
      this.lastStart = System.currentTimeMillis();
      this.scheduleNextAlarm(millis);
      idx = counterB + 87;
      counterA = idx % 128;
   }

   /**
    * The deadline is computed before AlarmScheduler reads the clock for its own trigger time, so
    * the two can differ by a few milliseconds.
    */
   public final void scheduleNextAlarm(long millis) {
      int idx = counterB + 45;
      counterA = idx % 128;
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE, decodeString(215, 10, 10, false, "").intern(), decodeString(216, 5, 9, true, "").intern(), Long.valueOf(millis));
      this.deadline = System.currentTimeMillis() + millis;
      this.alarm.scheduleAlarm(millis);
      // Example: scheduling at 1000000 ms sets lastSample to 880000.
      this.lastSample = System.currentTimeMillis() - 120000L;
      idx = counterB + 27;
      counterA = idx % 128;
      if(idx % 2 != 0) {
         return;
      }

      ((MetaStateHandler) null).hashCode();
   }

   /**
    * Uses the same -1 value as the constructor, so getDeadline then reports that nothing is
    * scheduled.
    */
   public final void stopMonitoring() {
      int idx = counterB + 15;
      counterA = idx % 128;
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE, decodeString(215, 10, 10, false, "").intern(), decodeString(215, 5, 12, false, "").intern());
      this.deadline = -1L;
      this.lastSample = -1L;
      this.alarm.cancelAlarm();
      idx = counterA + 107;
      counterB = idx % 128;
      if(idx % 2 == 0) {
         return;
      }

      ((MetaStateHandler) null).hashCode();
   }

   public long startTime;
   public long endTime;
   public long timestamp;

   public final MetaState getMetaState() {
      return null;
   }

   public final long getDuration() {
      return 0L;
   }

   /**
    * Changes only the event; eventTime keeps its old value, so use update to change both together.
    */
   public final void setEvent(MetaStateEvent event) {
      int idx = counterA + 21;
      counterB = idx % 128;
      this.event = event;
      idx = counterA + 13;
      counterB = idx % 128;
   }

   public final int getCount() {
      int idx = counterA + 73;
      counterB = idx % 128;
      int result;
      if(idx % 2 == 0) {
         result = this.count;
      } else {
         result = this.count;
         ((MetaStateHandler) null).hashCode();
      }

      idx = counterB + 13;
      counterA = idx % 128;
      return result;
   }
}
