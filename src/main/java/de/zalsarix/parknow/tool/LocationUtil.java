/*
 * Compares two positions for exact equality of latitude and longitude only, either as Location
 * objects or as raw doubles.
 */
package de.zalsarix.parknow.tool;

import android.location.Location;

/**
 * Zum Überprüfen von Lokationen.
 */
public final class LocationUtil {

	private LocationUtil() {
		throw new AssertionError();
	}

	public static boolean isEqualLatLon(Location l0, Location l1) {
		// Gives false as soon as either argument is null, including when both are.
		if (l0 == null || l1 == null)
			return false;

		return isEqualLatLon(l0.getLatitude(), l0.getLongitude(),
				l1.getLatitude(), l1.getLongitude());
	}

	public static boolean isEqualLatLon(double latitude0, double longitude0,
			double latitude1, double longitude1) {
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==.
		if (Double.doubleToLongBits(latitude0) != Double
				.doubleToLongBits(latitude1))
			return false;
		if (Double.doubleToLongBits(longitude0) != Double
				.doubleToLongBits(longitude1))
			return false;

		return true;
	}

}
