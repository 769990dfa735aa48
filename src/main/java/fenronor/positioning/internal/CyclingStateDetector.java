/*
 * Publishes a cycling activity state for each cycling event.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class CyclingStateDetector extends AbstractStateListener {

	public CyclingStateDetector(@NonNull UserStateEnvironment eventDispatcher, 
			@NonNull SensorHub eventPublisher, Config2 config) {
		super(eventDispatcher, eventPublisher, config);
        List<EventSource> eventSources = new ArrayList<EventSource>();
        eventSources.add(EventSource.CYCLING);
        registerSources(eventSources);
	}

	@Override
	public void onEvent(EventSource eventSource, Object... params) {
		// params[0] must be a Float; the average speed is used unchanged as the state's confidence
		// value, so a speed of 4.5 yields a confidence of 4.5 with no scaling into any fixed
		// range.
		float averageSpeed = (Float)params[0];
        ActivityStateModel activityState = new ActivityStateModel(System.currentTimeMillis(), 0 + averageSpeed, UserStateActivityType.CYCLING);
		publisher.onStateUpdate(activityState, params);
	}

}
