/*
 * Derives a home-location confidence from cellular and beacon events and publishes it as a
 * location state.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class HomeLocationDetector extends AbstractStateListener {

	public HomeLocationDetector(@NonNull UserStateEnvironment eventDispatcher, 
			@NonNull SensorHub eventPublisher, Config2 config) {
		super(eventDispatcher, eventPublisher, config);
        List<EventSource> eventSources = new ArrayList<EventSource>();
        eventSources.add(EventSource.CELLULAR);
        eventSources.add(EventSource.BEACONS);
        registerSources(eventSources);
	}

	@Override
	public void onEvent(EventSource eventSource, Object... params) {
		long ts = System.currentTimeMillis();
		// Only the parts for the current source are set and the rest stay 0, so each published
		// value reflects a single event, not a running total.
		float cellularConfidence = 0.0f, wifiConfidence = 0.0f, beaconsConfidence = 0.0f;
		
		if(eventSource == EventSource.CELLULAR) {
				// params[0] must be a Float; with a reading of 0.5 and a home wifi configured, the
				// sum is 0.35 + 0.8 = 1.15, so the result can exceed 1.
				cellularConfidence = cellularConfidence + 
						(Float)params[0] * 0.7f;
				
				if(config.hasHomeWifi()) wifiConfidence = 0.8f;			
		}
		
		if(eventSource == EventSource.BEACONS) {
			beaconsConfidence = 0 + (Float)params[0] * 0.8f;
			
			if(config.hasHomeBeacon()) beaconsConfidence += 0.7f;			
		}
	
		LocationStateModel homeConfidence = new LocationStateModel(ts, 
				0 + cellularConfidence + wifiConfidence + beaconsConfidence,
				UserStateLocationType.HOME);
		
		publisher.onStateUpdate(homeConfidence, params);
	}

}
