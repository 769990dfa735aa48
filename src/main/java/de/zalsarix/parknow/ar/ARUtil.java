/*
 * Static helpers giving the compass bearing and the elevation angle from one location to another,
 * in degrees.
 */
package de.zalsarix.parknow.ar;

import android.location.Location;

/**
 * Provides static utility methods for augmented reality.
 * 
 */
public final class ARUtil {

	private ARUtil() {
		throw new AssertionError();
	}

	public static float getBearingFromTo(final Location from, final Location to) {
		final float bearing = from.bearingTo(to);
		// bearingTo returns -180..180; negatives are shifted, so -90 becomes 270.
		return bearing < 0 ? bearing + 360 : bearing;
	}

	/**
	 * @return angle in degree
	 */
	public static float getInclinationFromTo(Location from, Location to) {
		float inclination = 0;
		if (from.hasAltitude() && to.hasAltitude()) {
			float distance = from.distanceTo(to);
			// Without both altitudes the result is 0; zero distance yields -90 instead of dividing
			// by zero.
			if (distance == 0) {
				inclination = -90;
			}
			else {
				double heightDiff = to.getAltitude() - from.getAltitude();
				inclination = (float) Math.toDegrees(Math.atan(heightDiff / distance));
			}
		}
		return inclination;
	}
}
