/*
 * Replaces GPS fixes with two fixed positions, while orientation still comes from the real sensors
 * handled by ARSensorsImpl. Enabling starts a Handler loop that sends one location to this class's
 * listeners after 1 s and then every 3 s while enabled. It sends the park position when the static
 * RETURN_PARK is true. Real GPS fixes are dropped, and GPS always reports enabled and available.
 */
package de.zalsarix.parknow.ar.sensor;

import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ARMockSensors extends ARSensorsImpl {
	
	private static Location	locPark;
	
	private static Location	locCurrent;
	
	/**
	 * Read on each tick, so switching it takes effect at the next update, within 3 s.
	 */
	public static boolean	RETURN_PARK;
	
	/**
	 * This list is separate from the parent's location list, so the parent's GPS status and
	 * provider callbacks reach none of these listeners.
	 */
	private List<LocationListener>	listenersLocation	= new ArrayList<LocationListener>(1);
	
	@Override
	public void addLocationListener(LocationListener aListener) {
		if (aListener == null) throw new IllegalArgumentException("Listener may not be null!");
		listenersLocation.remove(aListener);
		listenersLocation.add(aListener);
	}
	
	@Override
	public void removeLocationListener(LocationListener aListener) {
		listenersLocation.remove(aListener);
	}
	
	public ARMockSensors(LocationManager locationManager, SensorManager sensorManager) {
		super(locationManager, sensorManager);
	}
	
	private SensorUpdater	sensorUpdater;
	private Handler			handler;
	private boolean			enabled;
	
	private class SensorUpdater implements Runnable {
		
		private Location	location;
		
		public SensorUpdater() {
			locPark = new Location("Park");
			locPark.setLatitude(49.975283);
			locPark.setLongitude(8.059906);
			locPark.setAltitude(180);
			locCurrent = new Location("Current");
			locCurrent.setLatitude(49.974991);
			locCurrent.setLongitude(8.059600);
			locCurrent.setAltitude(185);
		}
		
		@Override
		public void run() {
			if (RETURN_PARK) {
				location = locPark;
			} else {
				location = locCurrent;
			}
			// Catching here keeps the loop rescheduling even when a listener throws.
			try {
				fireLocationChanged(location);
			} catch (Throwable e) {
				e.printStackTrace(System.err);
			}
			if (isEnabled()) {
				handler.postDelayed(this, 3000);
			}
		}
	};
	
	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		if (value == enabled) return;
		this.enabled = value;
		// The no-argument Handler binds to the calling thread's Looper, so enable from a thread
		// that has one.
		if (value) {
			sensorUpdater = new SensorUpdater();
			handler = new Handler();
			handler.postDelayed(sensorUpdater, 1000);
		} else {
			handler.removeCallbacks(sensorUpdater);
			sensorUpdater = null;
			handler = null;
		}
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	private void fireLocationChanged(Location aLocation) {
		for (LocationListener listener : listenersLocation) {
			listener.onLocationChanged(aLocation);
		}
	}
	
	@Override
	public int getGPSStatusLastReported() {
		return LocationProvider.AVAILABLE;
	}
	
	@Override
	public boolean isGPSEnabled() {
		return true;
	}
	
	/**
	 * Left empty so that real GPS fixes from the parent never reach listeners.
	 */
	@Override
	public void onLocationChanged(Location location) {
	
	}
	
}
