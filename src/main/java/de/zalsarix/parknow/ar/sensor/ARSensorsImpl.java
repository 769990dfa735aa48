/*
 * Turns accelerometer and magnetometer readings into a smoothed rotation matrix and filtered
 * bearing and pitch for orientation listeners, and relays GPS callbacks to location listeners.
 * setEnabled(true) first builds fixed correction matrices and a 60-entry history, then subscribes
 * to GPS and both motion sensors. Each sensor event rebuilds the device rotation, corrects and
 * inverts it, averages it into rotationM, and calcPitchBearing reads both angles from it. Listener
 * lists are plain ArrayLists, so a listener must not add or remove listeners while being notified.
 */
package de.zalsarix.parknow.ar.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import de.zalsarix.parknow.ar.ARMatrix;
import de.zalsarix.parknow.ar.ARVector;

import java.util.ArrayList;
import java.util.List;

public class ARSensorsImpl implements ARSensors, SensorEventListener, LocationListener {
	
	private final List<AROrientationListener>	listenersOrienation	= new ArrayList<AROrientationListener>(1);
	
	private final List<LocationListener>		listenersLocation	= new ArrayList<LocationListener>(1);
	
	private final LocationManager				locationManager;
	private final SensorManager					sensorManager;
	/**
	 * Stays -1 until the provider first reports a status through onStatusChanged.
	 */
	private int									gpsStatus			= -1;
	
	private final float[]						RTmp				= new float[9];
	
	private final float[]						Rot					= new float[9];
	
	private final float[]						I					= new float[9];
	/**
	 * Each event overwrites only its own sensor's array (this one or mag), so the other keeps its
	 * last value.
	 */
	private final float[]						grav				= new float[3];
	
	private final float[]						mag					= new float[3];
	
	private final ARMatrix						finalR				= new ARMatrix();
	
	private final ARMatrix						tempR				= new ARMatrix();
	
	private int									rHistIdx			= 0;
	private final ARMatrix						smoothR				= new ARMatrix();
	
	/**
	 * Ring buffer of the last 60 corrected rotations; rHistIdx is the slot the next one
	 * overwrites. Entries are only created in enable(), so it must run before any sensor event.
	 */
	private final ARMatrix[]					histR				= new ARMatrix[60];
	private final ARMatrix						m1					= new ARMatrix();
	private final ARMatrix						m2					= new ARMatrix();
	private final ARMatrix						m3					= new ARMatrix();
	private final ARMatrix						m4					= new ARMatrix();
	/**
	 * Public smoothed rotation. calcPitchBearing transposes it in place and back, so it is
	 * transposed only within that call.
	 */
	public ARMatrix								rotationM			= new ARMatrix();
	
	private boolean enabled;
	
	/**
	 * Weight of each new angle. A jump from 0 to 100 degrees gives 5, then 9.75, so 5% of the
	 * remaining gap is closed per event.
	 */
	private final float kFilteringFactor = 0.05f;
	
	private float bearingOld = 0.0f, pitchOld = 0.0f;
	
	public ARSensorsImpl(final LocationManager locationManager, final SensorManager sensorManager) {
		this.locationManager = locationManager;
		this.sensorManager = sensorManager;
	}
	
	@Override
	public Location getLastLocation() {
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean isGPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public int getGPSStatusLastReported() {
		return gpsStatus;
	}
	
	@Override
	public void addOrientationListener(final AROrientationListener aListener) {
		if (aListener == null) throw new IllegalArgumentException("Listener may not be null!");
		listenersOrienation.remove(aListener);
		listenersOrienation.add(aListener);
	}
	
	@Override
	public void addLocationListener(final LocationListener aListener) {
		if (aListener == null) throw new IllegalArgumentException("Listener may not be null!");
		listenersLocation.remove(aListener);
		listenersLocation.add(aListener);
	}
	
	@Override
	public void removeLocationListener(final LocationListener aListener) {
		listenersLocation.remove(aListener);
	}
	
	@Override
	public void removeOrientationListener(final AROrientationListener aListener) {
		listenersOrienation.remove(aListener);
	}

	private void fireOrientationChanged(final float bearing, final float pitch) {
		for (final AROrientationListener listener : listenersOrienation) {
			listener.onOrientationChanged(bearing, pitch);
		}
	}

	private void fireAccuracyChanged(final int aAccuracy) {
		for (final AROrientationListener listener : listenersOrienation) {
			listener.onAccuracyChanged(aAccuracy);
		}
	}
	
	private void fireLocationChanged(final Location aLocation) {
		for (final LocationListener listener : listenersLocation) {
			listener.onLocationChanged(aLocation);
		}
	}

	private void fireLocationStatusChanged(final String aProvider, final int aStatus, final Bundle aExtras) {
		for (final LocationListener listener : listenersLocation) {
			listener.onStatusChanged(aProvider, aStatus, aExtras);
		}
	}

	private void fireLocationProviderEnabled(final String aProvider) {
		for (final LocationListener listener : listenersLocation) {
			listener.onProviderEnabled(aProvider);
		}
	}

	private void fireLocationProviderDisabled(final String aProvider) {
		for (final LocationListener listener : listenersLocation) {
			listener.onProviderDisabled(aProvider);
		}
	}
	
	public void setEnabled(final boolean value) {
		if (value == enabled) return;
		if (value) {
			// Must come before the registrations so that the history matrices exist before the
			// first sensor callback.
			enable();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);

			// Only the first sensor of each type is used; get(0) throws if the device reports
			// none.
			final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);

			final List<Sensor> sensors2 = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(this, sensors2.get(0), SensorManager.SENSOR_DELAY_GAME);
		} else {
			locationManager.removeUpdates(this);
			sensorManager.unregisterListener(this);
		}
		this.enabled = value;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	private void enable() {
		// m1 and m2 get the same -90 degree rotation about x, written row by row, and m3 gets a
		// -90 degree rotation about y. m4 is finally set to a 0 degree rotation, which is the
		// identity.
		m1.set(1.0f, 0.0f, 0.0f, 0.0f, (float) Math.cos(Math.toRadians(-90f)), (float) -Math.sin(Math.toRadians(-90f)), 0.0f,
				(float) Math.sin(Math.toRadians(-90f)), (float) Math.cos(Math.toRadians(-90f)));
		m2.set(1.0f, 0.0f, 0.0f, 0.0f, (float) Math.cos(Math.toRadians(-90f)), (float) -Math.sin(Math.toRadians(-90f)), 0.0f,
				(float) Math.sin(Math.toRadians(-90f)), (float) Math.cos(Math.toRadians(-90f)));
		m3.set((float) Math.cos(Math.toRadians(-90f)), 0.0f, (float) Math.sin(Math.toRadians(-90f)), 0.0f, 1.0f, 0.0f, (float) -Math.sin(Math.toRadians(-90f)),
				0.0f, (float) Math.cos(Math.toRadians(-90f)));
		m4.toIdentity();
		// A fresh history on each enable drops the samples from a previous session.
		for (int i = 0; i < histR.length; ++i) {
			histR[i] = new ARMatrix();
		}
		m4.set((float) Math.cos(Math.toRadians(-0.0f)), 0.0f, (float) Math.sin(Math.toRadians(-0.0f)), 0.0f, 1.0f, 0.0f, (float) -Math.sin(Math.toRadians(-0.0f)),
				0.0f, (float) Math.cos(Math.toRadians(-0.0f)));
	}
	
	@Override
	public void onSensorChanged(final SensorEvent evt) {
		// The rotation is recomputed on events of either type, so both streams push entries into
		// the history.
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			grav[0] = evt.values[0];
			grav[1] = evt.values[1];
			grav[2] = evt.values[2];
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mag[0] = evt.values[0];
			mag[1] = evt.values[1];
			mag[2] = evt.values[2];
		}
		
		SensorManager.getRotationMatrix(RTmp, I, grav, mag);
		
		// Keeps the X axis and takes Y from the device's -Z axis, as used when the device is held
		// upright.
		SensorManager.remapCoordinateSystem(RTmp, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, Rot);
		tempR.set(Rot[0], Rot[1], Rot[2], Rot[3], Rot[4], Rot[5], Rot[6], Rot[7], Rot[8]);
		
		// Order matters because matrix products do not commute: m4, m1, the device rotation, m3
		// and m2 are chained, and then the whole product is inverted.
		finalR.toIdentity();
		finalR.prod(m4);
		finalR.prod(m1);
		finalR.prod(tempR);
		finalR.prod(m3);
		finalR.prod(m2);
		finalR.invert();
		
		histR[rHistIdx].set(finalR);
		++rHistIdx;
		if (rHistIdx >= histR.length) {
			rHistIdx = 0;
		}
		// Element-wise mean of all 60 slots, each weighing 1/60. A sudden turn is therefore fully
		// reflected only after 60 more events. Until the buffer has filled, the matrices created
		// in enable() are part of the mean.
		smoothR.set(0, 0, 0, 0, 0, 0, 0, 0, 0);
		for (int i = 0; i < histR.length; ++i) {
			smoothR.add(histR[i]);
		}
		smoothR.mult(1 / (float) histR.length);
		
		rotationM.set(smoothR);
		
		calcPitchBearing();
	}

	/**
	 * Calculates the smoothed bearing and pitch from rotationM and notifies the orientation listeners.
	 */
	private void calcPitchBearing() {
		final ARVector Dv = new ARVector();

		// Calculate the angle
		rotationM.transpose();

		Dv.set(1, 0, 0);
		Dv.prod(rotationM);
		// getAngle yields -180..180; adding 360 and taking the remainder maps this to 0..360, so
		// -90 becomes 270. The result is NaN when both components are 0.
		float bearing = (getAngle(0, 0, Dv.x, Dv.z) + 360) % 360;

		// A NaN angle skips the filter, leaves the old value untouched and is still passed to
		// listeners; pitch follows the same rule.
		if (!Float.isNaN(bearing)) {
			float newBearing;
			// Unwraps across 0/360 so that the filter takes the short way. With old 350 and new
			// 10, old becomes -10 and the output is 10*0.05 + -10*0.95 = -9. With old 10 and new
			// 350, the output is 369. Fired bearings can therefore lie outside 0..360.
			if (bearingOld - bearing > 180) {
				newBearing = bearing - 360;
				if (newBearing < 0) {
					bearingOld = bearingOld - 360;
					newBearing = bearing;
				}
			} else if (bearingOld - bearing < -180) {
				newBearing = bearing + 360;
				if (newBearing > 360) {
					bearingOld = bearingOld + 360;
					newBearing = bearing;
				}
			} else {
				newBearing = bearing;
			}
			bearing = (newBearing * kFilteringFactor) + (bearingOld * (1.0f - kFilteringFactor));
			bearingOld = bearing;
		}

		// Restores rotationM, so pitch is read from the untransposed matrix.
		rotationM.transpose();

		Dv.set(0, 1, 0);
		Dv.prod(rotationM);
		// No unwrapping here, so pitch stays within -180..180.
		float pitch = -getAngle(0, 0, Dv.y, Dv.z);

		if (!Float.isNaN(pitch)) {
			pitch = (pitch * kFilteringFactor) + (pitchOld * (1.0f - kFilteringFactor));
			pitchOld = pitch;
		}

		fireOrientationChanged(bearing, pitch);
	}

	/**
	 * Gives the angle of the vector from (x1,y1) to (x2,y2) against the positive x axis, in
	 * degrees. acos gives 0..180 and a negative dy flips the sign, so (0,-1) gives -90. A
	 * zero-length vector yields NaN from 0/0.
	 */
	private float getAngle(final float x1, final float y1, final float x2, final float y2) {
		final float dx = x2 - x1;
		final float dy = y2 - y1;

		final float magV = (float) Math.sqrt(dx * dx + dy * dy);
		final float beta = (float) Math.toDegrees(Math.acos(dx / magV));

		if (dy < 0) {
			return beta * -1;
		}
		return beta;
	}

	@Override
	public void onLocationChanged(final Location aLocation) {
		fireLocationChanged(aLocation);
	}

	@Override
	public void onAccuracyChanged(final Sensor aSensor, final int aAccuracy) {
		fireAccuracyChanged(aAccuracy);
	}

	@Override
	public void onStatusChanged(final String aProvider, final int aStatus, final Bundle aExtras) {
		gpsStatus = aStatus;
		fireLocationStatusChanged(aProvider, aStatus, aExtras);
	}

	@Override
	public void onProviderEnabled(final String aProvider) {
		fireLocationProviderEnabled(aProvider);
	}

	@Override
	public void onProviderDisabled(final String aProvider) {
		fireLocationProviderDisabled(aProvider);
	}
}
