package de.zalsarix.parknow.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.termsofuse.TermsOfUse;

/**
 * Test support: the app's process as the tests see it.
 */
public final class AppProcess {

	private AppProcess() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Forgets the ServiceHub of the last process, as a new process starts without one. ServiceHub
	 * keeps its only instance in a private static field and offers no other way.
	 */
	public static void newProcess() throws Exception {
		final Field instance = ServiceHub.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void acceptTermsOfUse() {
		TermsOfUse.writeTermsOfUseAccepted(app(), new Date(), app().getString(R.string.terms_of_use_version));
	}

	public static void setGpsEnabled(boolean enabled) {
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
	}

	/**
	 * Runs what is due on the main looper and on background loopers (IntentService workers).
	 */
	public static void idle() {
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	/**
	 * The last start request for the given service among those not yet taken, or null.
	 */
	public static Intent lastStartedService(Class<?> service) {
		Intent last = null;
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
				last = next;
			}
		}
		return last;
	}

	/**
	 * A GPS fix with the given speed in km/h, taken the given seconds after {@code start}.
	 */
	public static Location fix(long start, int seconds, double latitude, double longitude, float kmh) {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(8);
		fix.setSpeed(kmh / 3.6f);
		fix.setTime(start + seconds * 1000L);
		fix.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + seconds * 1000L) * 1000000L);
		return fix;
	}
}
