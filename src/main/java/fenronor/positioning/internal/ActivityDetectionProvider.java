/*
 * Adapts an ActivityDetector to the ProviderBase start and stop lifecycle, and reports
 * availability through ActivityRecognitionProvider.isActivityRecognitionAvailable. start first
 * needs ProviderBase's own start to succeed. It then copies the GeoPoint candidate's three values
 * into the detector, runs an AddActivityListenerTask on the shared LocationProviderManager and
 * waits for its boolean result. stop mirrors this: after a successful ProviderBase stop it clears
 * the detector's counters and trigger flag, resets its callback and runs a
 * RemoveActivityListenerTask the same way. The static flowState and flowCounter are shared by
 * every instance, stay in 0..127, and their parity picks between branches.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;

import java.util.concurrent.FutureTask;

public final class ActivityDetectionProvider extends ProviderBase {

  private static int flowState = 1;
  private static int flowCounter = 0;

  private Context context;
  private ListenerHolder<DetectionCallback> source;
  private ActivityDetector session;
  /**
   * Manager that runs the listener tasks; it is also handed to each task it runs.
   */
  private LocationProviderManager executor;

  public ActivityDetectionProvider(Context context, ListenerHolder<DetectionCallback> source,
      LocationProviderManager executor, Config config) {
    super();
    this.context = context;
    this.source = source;
    this.executor = executor;
    // The detector receives whatever listener source holds at construction time.
    session = new ActivityDetector(config, this.source.get());
  }

  @Override public final String getName() {
    flowState = (flowCounter + 13) % 128;
    // The name is built on each call and interned, so repeated calls return the same String
    // instance.
    String decodeString5 = decodeString5(-13, (byte) -61, (short) -93, 41253094, -616244819).intern();
    int next = flowState + 17;
    flowCounter = next % 128;
    if (next % 2 == 0) {
      return decodeString5;
    }
    int unused = ((Object[]) null).length;
    return decodeString5;
  }

  @Override public final boolean isAvailable() {
    flowState = (flowCounter + 77) % 128;
    // The result depends only on the stored context; the counter updates around it do not change
    // it.
    boolean isActivityRecognitionAvailable = ActivityRecognitionProvider.isActivityRecognitionAvailable(context);
    int next = flowState + 65;
    flowCounter = next % 128;
    if (next % 2 == 0) {
      return isActivityRecognitionAvailable;
    }
    ((ActivityDetectionProvider) null).superHashCode();
    return isActivityRecognitionAvailable;
  }

  @Override public final boolean start(Candidate2 candidate2) {
    int next = flowState + 95;
    flowCounter = next % 128;
    // Either branch calls super.start once; if it returns false, start returns false and leaves
    // the detector untouched.
    if (next % 2 != 0) {
      boolean started = super.start(candidate2);
      int unused = ((Object[]) null).length;
      if (!started) {
        flowState = (flowCounter + 99) % 128;
        return false;
      }
    } else if (!super.start(candidate2)) {
      flowState = (flowCounter + 99) % 128;
      return false;
    }
    // Candidates that are not GeoPoint throw ClassCastException here.
    GeoPoint geoPoint = (GeoPoint) candidate2;
    ActivityDetector activityDetector = this.session;
    int latitudeE6 = geoPoint.latitudeE6;
    int longitudeE6 = geoPoint.longitudeE6;
    long timestamp = geoPoint.timestamp;
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS, ActivityDetector.transform("").intern(),
        Long.valueOf(((SensorSettings) activityDetector.sensors.sensorSettings.get(SensorType.ACTIVITY_RECOGNITION)).interval));
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, ActivityDetector.transform("").intern(),
        ActivityDetector.transform("").intern(), Integer.valueOf(latitudeE6),
        ActivityDetector.transform("").intern(), Integer.valueOf(longitudeE6),
        ActivityDetector.transform("").intern(), Long.valueOf(timestamp));
    // The GeoPoint fields are reused as detector settings; e.g. latitudeE6 70, longitudeE6 3 and
    // timestamp 60000 give minConfidence 70, requiredCount 3 and windowMillis 60000.
    activityDetector.minConfidence = latitudeE6;
    activityDetector.requiredCount = longitudeE6;
    activityDetector.windowMillis = timestamp;
    LocationProviderManager locationProviderManager = this.executor;
    // The settings are in place before the task is submitted with this same session object, and
    // the awaited boolean becomes start's result.
    return locationProviderManager.runAndAwait(new FutureTask<>(new AddActivityListenerTask(locationProviderManager, this.session, 0L)));
  }

  @Override public final boolean stop() {
    boolean result = true;
    // When ProviderBase refuses to stop, the detector and its listener are left as they are.
    if (!super.stop()) {
      int next = flowState + 117;
      flowCounter = next % 128;
      boolean stopped = next % 2 == 0 ? false : result;
      flowCounter = (flowState + 115) % 128;
      return stopped;
    }
    ActivityDetector activityDetector = this.session;
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS, ActivityDetector.transform("").intern());
    // Clearing lastTimestamp, count and triggered lets a later start count from zero instead of
    // from a previous run's state.
    activityDetector.lastTimestamp = 0L;
    activityDetector.count = 0;
    activityDetector.triggered = false;
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, ActivityDetector.transform("").intern());
    activityDetector.callback.reset();
    LocationProviderManager locationProviderManager = this.executor;
    // The remove task gets the same session instance that start's add task used, and its awaited
    // boolean is stop's result.
    boolean runAndAwait = locationProviderManager.runAndAwait(new FutureTask<>(new RemoveActivityListenerTask(locationProviderManager, this.session)));
    flowState = (flowCounter + 87) % 128;
    return runAndAwait;
  }

  private static byte[] keyBytes = {};
  private static int lengthOffset = 39;
  private static int charOffset = -41253023;
  private static int keyOffset = 616244819;

  /**
   * Builds psize = deviceTimestamp + lengthOffset chars. The first char is keyval + charOffset,
   * and each later one adds (keyBytes[i] + timestamp) XOR pin to the previous char, reading
   * keyBytes from a high index down. A psize of zero or less yields an empty string.
   */
  private static String decodeString5(int deviceTimestamp, byte pin, short timestamp, int keyval, int seconds) {
    StringBuilder nonce = new StringBuilder();
    int psize = deviceTimestamp + lengthOffset;
    int extra = 0;
    // A length of -1 means the real length is read from the key table.
    int pnumber = psize == -1 ? 1 : 0;
    readLength: {
      if (pnumber != 0) {
        int next = flowCounter + 11;
        flowState = next % 128;
        if (next % 2 == 0) {
          byte[] key = keyBytes;
          int unused = ((Object[]) null).length;
          if (key == null) {
            psize = (short) (((short[]) null)[keyOffset + seconds] + lengthOffset);
            break readLength;
          }
        } else if (keyBytes == null) {
          psize = (short) (((short[]) null)[keyOffset + seconds] + lengthOffset);
          break readLength;
        }
        next = flowCounter + 23;
        flowState = next % 128;
        psize = (byte) (next % 2 == 0 ? keyBytes[seconds / keyOffset] % lengthOffset : keyBytes[keyOffset + seconds] + lengthOffset);
      }
    }
    if (psize > 0) {
      // With getName's arguments, seconds and keyOffset cancel, so start is psize - 2. For
      // example, deviceTimestamp -13 gives psize 26, and the loop reads indices 24 down to 0, one
      // per char after the first.
      int start = seconds + psize - 2 + keyOffset;
      if (pnumber != 0) {
        flowCounter = (flowState + 41) % 128;
        // When the length was read from the table, reading begins one index higher.
        extra = 1;
      }
      int dataOffset2 = start + extra;
      char char4 = (char) (keyval + charOffset);
      nonce.append(char4);
      for (int index = 1; index < psize; index++) {
        if (keyBytes != null) {
          char4 += (byte) (keyBytes[dataOffset2] + timestamp) ^ pin;
        } else {
          char4 += (short) (((short[]) null)[dataOffset2] + timestamp) ^ pin;
        }
        dataOffset2--;
        nonce.append(char4);
      }
    }
    return nonce.toString();
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
