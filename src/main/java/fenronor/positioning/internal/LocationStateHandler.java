/*
 * Scores office presence from audio and Wi-Fi scan events: the constructor subscribes to both
 * sources, and each event's certainty is its first payload value, weighted by source, plus a bonus
 * that config can switch on, published as an OFFICE location state with the raw payload.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class LocationStateHandler extends AbstractStateListener {

  public LocationStateHandler(
      @NonNull UserStateEnvironment observeWhereEnv,
      @NonNull SensorHub sensorHub, Config2 configReader) {
    super(observeWhereEnv, sensorHub, configReader);

    List<EventSource> eventSources = new ArrayList<>();

    eventSources.add(EventSource.AUDIO);
    eventSources.add(EventSource.WIFI_SCAN);

    registerSources(eventSources);
  }

  @Override
  public final void onEvent(EventSource source, Object... data) {
    long timestamp = System.currentTimeMillis();

    float certainty = 0;

    // Worked example for a payload of 0.5: audio gives 0.5 × 0.7 = 0.35, or 1.15 with audio
    // attributes on; Wi-Fi gives 0.5 × 0.8 = 0.4, or 1.1 with Wi-Fi attributes on. The sum is not
    // clamped, so it can exceed 1.
    if (source == EventSource.AUDIO) {
      certainty += (float) data[0] * 0.7f;

      if (config.useAudioAttributes()) {
        certainty += 0.8f;
      }
    }

    if (source == EventSource.WIFI_SCAN) {
      certainty += (float) data[0] * 0.8f;

      if (config.useWifiAttributes()) {
        certainty += 0.7f;
      }
    }

    LocationStateModel stateModel =
        new LocationStateModel(timestamp, certainty, UserStateLocationType.OFFICE);

    publisher.onStateUpdate(stateModel, data);
  }
}
