package de.zalsarix.parknow.sensor;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether the sensors the parking detection needs are available.
 */
public final class Sensors {

	private Sensors() {
		throw new AssertionError();
	}

	/**
	 * The detection needs GPS fixes: the GPS provider must be enabled and airplane mode off.
	 */
	public static boolean isHighAccuracyDetectionPossible(final Context context) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return !isAirplaneModeOn(context) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isAirplaneModeOn(final Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
