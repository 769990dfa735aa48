/*
 * Routes each incoming event to the handlers registered for its source. The constructor creates
 * the full set of handlers and passes each one this dispatcher; the shown detectors register
 * themselves by calling addListener from their own constructors. notifyListeners then calls a
 * source's handlers in the order they registered.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.userstate.EventSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Dispatches {@link EventSource}s to their respective {@link EventHandler}s. 
 */
public final class EventSourceDispatcher implements UserStateEnvironment {
	
	/**
	 * Keeps a reference to every created handler; routing itself uses only listenersBySource.
	 */
	private List<EventHandler> listeners = new ArrayList<EventHandler>();
	private ListenerMap<EventSource, EventHandler> listenersBySource = 
			new ListenerMap<EventSource, EventHandler>();
	private SensorHub publisher;
	private Config2 config;
	
	public EventSourceDispatcher(SensorHub publisher, Config2 config) {
		this.publisher = publisher;
		this.config = config;
        // Construction order sets the order in which handlers that share a source are called.
        listeners.add(new DrivingStateHandler(this, this.publisher, this.config));
        listeners.add(new WalkingStateHandler(this, this.publisher, this.config));
        listeners.add(new ActivityStateHandler(this, this.publisher, this.config));
        listeners.add(new CyclingStateDetector(this, this.publisher, this.config));
        listeners.add(new AsleepStateDetector(this, this.publisher, this.config));
        listeners.add(new HomeLocationDetector(this, this.publisher, this.config));
        listeners.add(new LocationStateHandler(this, this.publisher, this.config));
        listeners.add(new PoiLocationHandler(this, this.publisher, this.config));
	}
	
	public void notifyListeners(EventSource eventSource, Object... params) {
 		List<EventHandler> listenersOfSource = listenersBySource.map.get(eventSource);
		// A source with no registered handler is silently dropped.
		if(listenersOfSource == null)  return;

		for(EventHandler registeredListener : listenersOfSource) {
			registeredListener.onEvent(eventSource, params);
		}
	}

	@Override
	public void addListener(EventSource eventSource, EventHandler eventHandler) {
		// A handler is added at most once per source, but it may sit under several sources, as
		// AsleepStateDetector does for stillness and motion.
		List<EventHandler> handlers = listenersBySource.map.get(eventSource);
		boolean contained = true;
		
		if (handlers == null) {
			contained = false;
		} else {
			contained = handlers.contains(eventHandler);
		}		
		
		if (contained) return;
		
		List<EventHandler> sourceHandlers = listenersBySource.map.get(eventSource);
		if (sourceHandlers == null) {
			sourceHandlers = new LinkedList<EventHandler>();
			listenersBySource.map.put(eventSource, sourceHandlers);
		}
		sourceHandlers.add(eventHandler);
	}

}
