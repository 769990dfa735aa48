package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

import android.content.Context;
import android.content.SharedPreferences;

public final class MetaStateStore {
   private Context context;
   SharedPreferences preferences;
   MetaStateFactory dispatcher;
   private static int index = 1;
   private static int counter = 0;
   private static char[] decodeTable = new char[]{};
   private static long keyMask = 2520268977016689006L;

   // Decodes an obfuscated string constant from decodeTable.
   static String decodeString(char keyChar, int length, int offset) {
      int idx = index + 89;
      counter = idx % 128;
      char[] chars = new char[length];
      idx = index + 93;
      counter = idx % 128;

      for(int i = 0; i < length; ++i) {
         chars[i] = (char)(keyChar ^ (char)((int)(decodeTable[offset + i]) ^ (long)i * keyMask));
      }

      return new String(chars);
   }

   // The name StateTracker calls the decoder above by.
   static String decode(char keyChar, int length, int offset) {
      return decodeString(keyChar, length, offset);
   }

   public MetaStateStore(Context context) {
      this.context = context;
      this.preferences = this.context.getSharedPreferences(decodeString('\u3267', 14, 0).intern(), 0);
   }

   public final MetaStateListener loadState() {
      boolean pendingDeadline = false;
      long pendingDeadlineValue = -1L;
      int stateOrdinal = MetaState.UNKNOWN.ordinal();
      int eventOrdinal = MetaStateEvent.NONE.ordinal();
      long eventTime = 0L;
      int pendingState = MetaState.UNKNOWN.ordinal();
      long duration = 0L;
      long lastSample = 0L;
      int count = 0;

      try {
         stateOrdinal = this.preferences.getInt(decodeString('\u6727', 9, 14).intern(), MetaState.UNKNOWN.ordinal());
         eventOrdinal = this.preferences.getInt(decodeString('\u0000', 15, 23).intern(), MetaStateEvent.NONE.ordinal());
         eventTime = this.preferences.getLong(decodeString('\u0000', 15, 38).intern(), 0L);
         pendingState = this.preferences.getInt(decodeString('\u0000', 13, 53).intern(), MetaState.UNKNOWN.ordinal());
         duration = this.preferences.getLong(decodeString('\u5664', 9, 66).intern(), 0L);
         lastSample = this.preferences.getLong(decodeString('\u076b', 17, 75).intern(), 0L);
         pendingDeadline = this.preferences.getBoolean(decodeString('\u0000', 14, 92).intern(), false);
         pendingDeadlineValue = this.preferences.getLong(decodeString('\u1e3c', 13, 106).intern(), -1L);
         count = this.preferences.getInt(decodeString('\ud261', 14, 119).intern(), 0);
         int idx = index + 89;
         counter = idx % 128;
      } catch (ClassCastException e) {
         AppLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE, decodeString('\u4b5b', 10, 133).intern(), decodeString('\u3dfb', 37, 143).intern(), e.getMessage());
         this.preferences.edit().clear().commit();
         count = 0;
      }

      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE, decodeString('\u4b5b', 10, 133).intern(), decodeString('\uadd5', 21, 180).intern(), MetaState.reverseOrdinal(stateOrdinal), MetaStateEvent.fromOrdinal(eventOrdinal), Long.valueOf(eventTime), Boolean.valueOf(pendingDeadline), Long.valueOf(pendingDeadlineValue));
      MetaStateFactory fac = this.dispatcher;
      MetaState state = MetaState.reverseOrdinal(stateOrdinal);
      MetaStateEvent event = MetaStateEvent.fromOrdinal(eventOrdinal);
      if(state.equals(MetaState.DRIVING)) {
         MetaStateHandler h = new DrivingState(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.DRIVING, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         return (MetaStateListener) h;
      } else if(state.equals(MetaState.CYCLING)) {
         MetaStateHandler h = new CyclingState(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.CYCLING, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         return (MetaStateListener) h;
      } else if(state.equals(MetaState.WALKING)) {
         MetaStateHandler h = new WalkingState(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.WALKING, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         return (MetaStateListener) h;
      } else if(state.equals(MetaState.RUNNING)) {
         MetaStateHandler h = new ThresholdStateHandler(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.RUNNING, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         return (MetaStateListener) h;
      } else if(state.equals(MetaState.IDLE)) {
         MetaStateHandler h = new RetryStateHandler(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.IDLE, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         return (MetaStateListener) h;
      } else {
         MetaStateHandler h = new BackoffStateHandler(fac.listener, fac.dispatcher, fac.timers, fac, MetaState.UNKNOWN, duration);
         h.update(event, eventTime, MetaState.reverseOrdinal(pendingState), pendingDeadline, pendingDeadlineValue, count, lastSample);
         MetaStateListener result = (MetaStateListener) h;
         int idx = counter + 63;
         index = idx % 128;
         return result;
      }
   }
}
