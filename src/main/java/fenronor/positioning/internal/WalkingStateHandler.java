/*
 * Turns walking events into WALKING activity states. The constructor subscribes to the WALKING
 * source, and onEvent takes its certainty from the payload, or for HIKING from the configured
 * speed. It publishes the result with the current time and the raw payload. unscrambleText
 * produces the log message used in the HIKING branch.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class WalkingStateHandler extends AbstractStateListener {

  public WalkingStateHandler(
      @NonNull UserStateEnvironment observeWhereEnv,
      @NonNull SensorHub sensorHub, Config2 configReader) {
    super(observeWhereEnv, sensorHub, configReader);

    List<EventSource> eventSources = new ArrayList<>();
    eventSources.add(EventSource.WALKING);
    registerSources(eventSources);
  }

  @Override
  public final void onEvent(EventSource source, Object... data) {
    long timestamp = System.currentTimeMillis();
    float certainty = 0;
    if (source == EventSource.WALKING) {
      // data[0] must be a boxed Float, and its value becomes the certainty unchanged.
      certainty += (float) data[0];
      if (config.noStationaryAttributes()) {
        certainty *= 1.0f;
      }
    }

    // The payload term is multiplied by 0f, so the certainty here equals config.speedAttributes();
    // data[0] must still be a Float for the cast.
    if (source == EventSource.HIKING) {
      float dataPart = (float) data[0] * 0f;
      float speedPart = 1.0f * config.speedAttributes();
      SdkLogger.getInstance()
          .log(
              ServiceLoggingSettings.LogType.BICYCLE,
              unscrambleText("").intern(),
              config.speedAttributes());
      certainty += speedPart + dataPart;
    }

    ActivityStateModel stateModel =
        new ActivityStateModel(timestamp, certainty, UserStateActivityType.WALKING);
    publisher.onStateUpdate(stateModel, data);
  }

  // Deciphers the text two characters at a time; the first decoded character holds the length.
  private static String unscrambleText(String cyphertext) {
    char[] scrambledText = cyphertext.toCharArray();
    char[] remappedText = new char[scrambledText.length];
    char[] chars = new char[2];
    // Chars are taken in pairs, so the input length must be even or the read of i + 1 goes out of
    // bounds.
    for (int i = 0; i < scrambledText.length; i += 2) {
      chars[0] = scrambledText[i];
      chars[1] = scrambledText[i + 1];
      BlockDecipher.decipherBlock(
          chars, leftCode, rightCode, middleCode, tailCode);

      remappedText[i] = chars[0];
      remappedText[i + 1] = chars[1];
    }
    // The first decoded char is the message length, so a leading char of 3 returns the three chars
    // after it.
    int len = (int) remappedText[0];
    return new String(remappedText, 1, len);
  }

  /**
   * These four chars are the key for every decipherBlock call, so changing any of them changes
   * each decoded string.
   */
  private static char leftCode = '\u5f4a';

  private static char rightCode = '\u626b';

  private static char middleCode = '\uc5ca';

  private static char tailCode = '\ue870';
}
