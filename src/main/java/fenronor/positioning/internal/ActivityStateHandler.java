/*
 * Turns bicycle sensor events into cycling activity states: the constructor subscribes only to the
 * BICYCLE source through the base listener, and each event is stamped with the current time, given
 * its first payload value as certainty, and handed to the shared publisher along with the raw
 * payload.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStateHandler extends AbstractStateListener {

  public ActivityStateHandler(
      @NonNull UserStateEnvironment observeWhereEnv,
      @NonNull SensorHub sensorHub, Config2 configReader) {
    super(observeWhereEnv, sensorHub, configReader);

    List<EventSource> eventSources = new ArrayList<>();

    eventSources.add(EventSource.BICYCLE);

    registerSources(eventSources);
  }

  @Override
  public final void onEvent(EventSource source, Object... data) {
    ActivityStateModel stateModel =
        new ActivityStateModel(
            System.currentTimeMillis(),
            0f + (float) data[0],
            UserStateActivityType.CYCLING);

    publisher.onStateUpdate(stateModel, data);
  }
}
