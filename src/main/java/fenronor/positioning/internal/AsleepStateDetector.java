/*
 * Turns stillness and motion readings into an asleep confidence and publishes it as an activity
 * state.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class AsleepStateDetector extends AbstractStateListener {
	
	public AsleepStateDetector(@NonNull UserStateEnvironment eventDispatcher, 
			@NonNull SensorHub eventPublisher, Config2 config) {
		super(eventDispatcher, eventPublisher, config);
        List<EventSource> eventSources = new ArrayList<EventSource>();
        eventSources.add(EventSource.STILLNESS);
        eventSources.add(EventSource.MOTION);
        registerSources(eventSources);
	}

	@Override
	public void onEvent(EventSource eventSource, Object... params) {
		// Each event carries one reading in params[0], which must be a Float; a stillness level
		// counts directly and a motion level counts inverted, so motion 0.25 gives 0.75.
		float motionBasedConfidence = 0.0f;
		if(eventSource == EventSource.STILLNESS) {
			motionBasedConfidence += (Float) params[0];	
		} else if(eventSource == EventSource.MOTION) {	
			// invert the motion level
			motionBasedConfidence += (1 - (Float) params[0]);
		}
		
		// The state is stamped with the current wall-clock time, and the original params go to the
		// publisher along with it.
		ActivityStateModel activityState = new ActivityStateModel(System.currentTimeMillis(), 0 + motionBasedConfidence, UserStateActivityType.ASLEEP);
		publisher.onStateUpdate(activityState, params);
	}

}
