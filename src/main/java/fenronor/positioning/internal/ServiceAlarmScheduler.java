/*
 * Schedules broadcasts to AlarmReceiver through AlarmManager. scheduleAlarm sets a one-shot alarm
 * a given number of seconds ahead, and scheduleRepeating sets one that fires every five minutes.
 * Each first cancels the PendingIntent and alarm for its own request code before registering a new
 * one. Both choose RTC_WAKEUP or RTC from SettingsStore2, and their extras keys and log messages
 * come from decodeString.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.ServiceLoggingSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ServiceAlarmScheduler {

  ServiceAlarmScheduler() {}

  public static void scheduleAlarm(Context context, int triggerInSeconds, AlarmManager alarmManager) {
    SdkLogger.getInstance()
        .log(ServiceLoggingSettings.LogType.GENERAL, decodeString(keyTable, 15).intern());
    // When SettingsStore2 is enabled the choice yields 74, which differs from 79, so RTC_WAKEUP is
    // used; otherwise the value is 79 and RTC is used.
    int alarmType =
        (SettingsStore2.isEnabled(context) ? 74 : 79) != 79
            ? AlarmManager.RTC_WAKEUP
            : AlarmManager.RTC;
    Intent intent = new Intent(context, AlarmReceiver.class);
    final int ALARM_ID = 1234567;
    // Looking up with the same request code and an equal intent returns any PendingIntent made
    // earlier for it. Cancelling both it and its alarm clears a previously scheduled one-shot
    // before the new one is set.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    if (pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
      pendingIntent.cancel();
    }

    // The extras hand the request code and the trigger seconds to AlarmReceiver when the broadcast
    // fires.
    intent.putExtra(decodeString(lengthTable, 7).intern(), ALARM_ID);
    intent.putExtra(decodeString(decryptTable, 25).intern(), triggerInSeconds);
    pendingIntent =
        PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    if (pendingIntent == null) {
      SdkLogger.getInstance()
          .log(ServiceLoggingSettings.LogType.GENERAL, decodeString(decryptTable, 54).intern());
      return;
    }
    // From API 19 setExact keeps the exact trigger time, while set may be deferred.
    // triggerInSeconds * 1000 is int arithmetic, so values above 2147483 seconds overflow.
    if (Build.VERSION.SDK_INT >= 19) {
      alarmManager.setExact(
          alarmType, System.currentTimeMillis() + triggerInSeconds * 1000, pendingIntent);
    } else {
      alarmManager.set(alarmType, System.currentTimeMillis() + triggerInSeconds * 1000, pendingIntent);
    }
  }

  /**
   * Returns the same alarm type the schedulers choose: RTC_WAKEUP when SettingsStore2 is enabled,
   * RTC otherwise.
   */
  public static int getDeviceFlag(Context context) {
    int flag =
        SettingsStore2.isEnabled(context) ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
    return flag;
  }

  public static void scheduleRepeating(Context context, int triggerValue, AlarmManager alarmManager) {
    SdkLogger.getInstance()
        .log(ServiceLoggingSettings.LogType.GENERAL, decodeString(identicalTable, 19).intern());
    Intent intent = new Intent(context, AlarmReceiver.class);
    // Differs from the one-shot request code, so the repeating alarm and the one-shot alarm
    // replace only their own earlier instances.
    final int REPEATING_ALARM_ID = 1234569;
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context, REPEATING_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // The value is 98 only when the lookup returned a PendingIntent, which is then cancelled along
    // with its alarm; a null result is only logged.
    if ((pendingIntent != null ? 98 : 52) == 98) {
      alarmManager.cancel(pendingIntent);
      pendingIntent.cancel();
    } else SdkLogger.getInstance()
        .log(ServiceLoggingSettings.LogType.GENERAL, decodeString(decryptTable, 55).intern());
    // Enabled yields 47, giving RTC_WAKEUP; disabled yields 3, which differs from 47 and gives
    // RTC.
    int alarmType =
        (SettingsStore2.isEnabled(context) ? 47 : 3) != 47
            ? AlarmManager.RTC
            : AlarmManager.RTC_WAKEUP;
    intent.putExtra(decodeString(lengthTable, 7).intern(), REPEATING_ALARM_ID);
    intent.putExtra(decodeString(decryptTable, 25).intern(), triggerValue);
    pendingIntent =
        PendingIntent.getBroadcast(
            context, REPEATING_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Logs and skips scheduling when no PendingIntent comes back. Otherwise the first broadcast
    // fires 300000 ms (five minutes) from now and repeats at that interval; triggerValue travels
    // only as an extra.
    if ((pendingIntent == null ? 0 : 1) != 1) SdkLogger.getInstance()
        .log(ServiceLoggingSettings.LogType.GENERAL, decodeString(decryptTable, 55).intern());
    else
      alarmManager.setRepeating(
          alarmType,
          System.currentTimeMillis() + 300000L,
          300000L,
          pendingIntent);
  }

  // Deciphers the packed text in blocks of four characters with a copy of the key table.
  static private String decodeString(int[] text, int len) {
    // Each int packs two chars in its high and low 16 bits, so the output holds twice text.length
    // chars and len trims it. Ints are read in pairs, so text.length must be even.
    char[] output = new char[text.length << 1];
    char[] temp = new char[4];

    // processBlock gets a clone, not keyTable itself.
    int[] P = (int[]) keyTable.clone();

    for (int i = 0; i < text.length; i += 2) {
      // Unpacks two ints into one four-char block; for example, text[i] = 0x00410042 fills temp[0]
      // with 'A' and temp[1] with 'B'.
      temp[0] = (char) (text[i] >> 16);
      temp[1] = (char) text[i];

      temp[2] = (char) (text[i + 1] >> 16);
      temp[3] = (char) text[i + 1];

      BlowfishCipher.processBlock(temp, P, false);

      output[i << 1] = temp[0];
      output[(i << 1) + 1] = temp[1];
      output[(i << 1) + 2] = temp[2];
      output[(i << 1) + 3] = temp[3];
    }

    return new String(output, 0, len);
  }

  static private int[] identicalTable = {};

  static private int[] decryptTable = {};

  static private int[] keyTable = {};

  static private int[] lengthTable = {};
}
