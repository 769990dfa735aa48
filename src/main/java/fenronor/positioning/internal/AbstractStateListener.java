/*
 * Base for detectors that subscribe to event sources through a UserStateEnvironment and publish
 * computed states through a SensorHub.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.Collection;

public abstract class AbstractStateListener implements EventHandler {

	protected Config2 config;
	private UserStateEnvironment dispatcher;
	SensorHub publisher;

	public AbstractStateListener(@NonNull UserStateEnvironment dispatcher, 
			@NonNull SensorHub eventPublisher, Config2 config) {
		this.dispatcher = dispatcher;
		this.publisher = eventPublisher;
		this.config = config;
	}
	
	/**
	 * Relies on the dispatcher stored by the constructor, so subclasses call it only after super.
	 */
	protected final void registerSources(Collection<EventSource> eventSources) {
		for(EventSource eventSource : eventSources) {
			this.dispatcher.addListener(eventSource, this);
		}
	}

}
