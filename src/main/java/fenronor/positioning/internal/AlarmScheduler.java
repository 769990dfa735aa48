package fenronor.positioning.internal;

import fenronor.pd.service.AlarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class AlarmScheduler {
   private Context context;
   private AlarmManager alarmManager;
   private static int decodeIndex = 1;
   private static int decodeCounter = 0;
   private static char[] decodeTable = new char[]{};
   private static long decodeKey = 5989088855991625649L;

   // Decodes an obfuscated string constant from decodeTable.
   private static String decodeString(char seed, int length, int start) {
      int index = decodeIndex + 85;
      decodeCounter = index % 128;
      boolean now;
      char[] chars;
      if(index % 2 == 0) {
         now = false;
         chars = new char[length];
      } else {
         now = true;
         chars = new char[length];
      }

      int i = now?1:0;
      while(i < length) {
         index = decodeCounter + 31;
         decodeIndex = index % 128;
         if(index % 2 == 0) {
            chars[i] = (char)((int)(decodeTable[start / i] * (i - decodeKey) ^ seed));
            i += 98;
         } else {
            chars[i] = (char)((int)(decodeTable[start + i] ^ (long)i * decodeKey ^ seed));
            ++i;
         }
      }

      String result = new String(chars);
      index = decodeCounter + 17;
      decodeIndex = index % 128;
      if(index % 2 == 0) {
         int idx = 8 / 0;
         return result;
      } else {
         return result;
      }
   }

   public AlarmScheduler(Context context) {
      this.context = context;
      this.alarmManager = (AlarmManager)this.context.getSystemService(decodeString('\u0000', 5, 0).intern());
   }

   public final void scheduleAlarm(long delayMillis) {
      Intent alarm = new Intent(this.context, AlarmReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 3000000, alarm, 134217728);
      if(pendingIntent != null) {
         int idx = decodeIndex + 3;
         decodeCounter = idx % 128;
         this.alarmManager.cancel(pendingIntent);
         pendingIntent.cancel();
         idx = decodeIndex + 115;
         decodeCounter = idx % 128;
      }

      alarm.putExtra(decodeString('\u2ef2', 7, 5).intern(), 3000000);
      pendingIntent = PendingIntent.getBroadcast(this.context, 3000000, alarm, 134217728);
      if(pendingIntent == null) {
         int idx = decodeCounter + 111;
         decodeIndex = idx % 128;
      } else {
         int alarmType = DeviceInfo.getDeviceFlag(this.context);
         if(Build.VERSION.SDK_INT < 19) {
            this.alarmManager.set(alarmType, System.currentTimeMillis() + delayMillis, pendingIntent);
         } else {
            this.alarmManager.setExact(alarmType, System.currentTimeMillis() + delayMillis, pendingIntent);
         }

      }
   }

   public final void cancelAlarm() {
      Intent alarm = new Intent(this.context, AlarmReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 3000000, alarm, 134217728);
      if(pendingIntent != null) {
         int idx = decodeCounter + 39;
         decodeIndex = idx % 128;
         if(idx % 2 == 0) {
            this.alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            ((AlarmScheduler) null).hashCode();
         } else {
            this.alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
         }

         idx = decodeIndex + 17;
         decodeCounter = idx % 128;
      }

   }
}
