/*
 * Contract for switching AR sensing on and off, querying GPS state and the last fix, and
 * registering orientation and location listeners.
 */
package de.zalsarix.parknow.ar.sensor;

import android.location.Location;
import android.location.LocationListener;

public interface ARSensors {
	
	boolean isEnabled();
	
	void setEnabled(final boolean aEnabled);
	
	Location getLastLocation();
	
	boolean isGPSEnabled();
	
	int getGPSStatusLastReported();
	
	void addOrientationListener(AROrientationListener aListener);
	
	void removeOrientationListener(AROrientationListener aListener);
	
	void addLocationListener(LocationListener aListener);
	
	void removeLocationListener(LocationListener aListener);
	
}
