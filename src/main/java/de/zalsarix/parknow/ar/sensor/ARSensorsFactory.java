/*
 * Non-instantiable holder whose createSensors always builds the real ARSensorsImpl from the given
 * location and sensor managers, never the mock.
 */
package de.zalsarix.parknow.ar.sensor;

import android.hardware.SensorManager;
import android.location.LocationManager;

public final class ARSensorsFactory {
	
	private ARSensorsFactory() {
		throw new AssertionError();
	}
	
	public static ARSensors createSensors(final LocationManager locationManager, final SensorManager sensorManager) {
		return new ARSensorsImpl(locationManager, sensorManager);
	}
}
