package de.zalsarix.parknow.service;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.fix;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import de.zalsarix.parknow.persistence.ServiceHubDao;
import fenronor.pd.service.MobilityService;

/**
 * Fixes fed to the MobilityService stand-in reach ServiceHub through FenronorReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetectionTest {

	private static final double PARK_LAT = 52.5200, PARK_LON = 13.4050;

	/** The drive starts 20 minutes ago, so the last fix fed is the latest. */
	private final long start = System.currentTimeMillis() - 20 * 60 * 1000L;
	private ServiceController<MobilityService> mobilityService;

	@Before
	public void startDetection() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		ServiceHub.getInstance(app());
		final Intent start = AppProcess.lastStartedService(MobilityService.class);
		assertEquals("fenronor.pd.service.MobilityService", start.getAction());
		mobilityService = Robolectric.buildService(MobilityService.class, start).create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		mobilityService.destroy();
	}

	@Test
	public void parkingIsStoredAndReloadedAfterRestart() throws Exception {
		driveAndPark();

		final ServiceHub hub = ServiceHub.getInstance(app());
		assertTrue(hub.isParking());
		final Long id = hub.getParkingLocation().getId();
		assertEquals(PARK_LAT, hub.getParkingLocation().getLatitude(), 1e-9);
		assertEquals(PARK_LON, hub.getParkingLocation().getLongitude(), 1e-9);
		// The stop was 4 minutes before the last fix.
		final long parkedSeconds = (System.currentTimeMillis() - hub.getParkingLocation().getStartedAt().getTime()) / 1000;
		assertEquals(4 * 60, parkedSeconds, 5);

		// A new process, in which the sticky detection service runs again.
		final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), MobilityService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		AppProcess.newProcess();

		final ServiceHub restarted = ServiceHub.getInstance(app());
		assertTrue(restarted.isParking());
		assertEquals(id, restarted.getParkingLocation().getId());
		assertEquals(PARK_LAT, restarted.getParkingLocation().getLatitude(), 1e-9);
	}

	@Test
	public void drivingOffAfterParkingIsADeparture() throws Exception {
		driveAndPark();

		feed(fix(start, 21 * 60, PARK_LAT, PARK_LON + 0.0005, 30));

		final ServiceHub hub = ServiceHub.getInstance(app());
		assertFalse(hub.isParking());
		assertTrue(hub.isDeparted());
		assertNull(new ServiceHubDao().readActiveParkingId(app()));

		AppProcess.newProcess();
		assertTrue(ServiceHub.getInstance(app()).isDeparted());
	}

	/**
	 * Drives at 50 km/h towards the parking, stops there 16 minutes after start and walks away;
	 * the last fix is 4 minutes after the stop.
	 */
	private void driveAndPark() {
		for (int i = 0; i < 10; i++) {
			feed(fix(start, i * 5, PARK_LAT - 0.0007 * (10 - i), PARK_LON, 50));
		}
		feed(fix(start, 16 * 60, PARK_LAT, PARK_LON, 0));
		feed(fix(start, 17 * 60, PARK_LAT + 0.0006, PARK_LON, 5));
		feed(fix(start, 20 * 60, PARK_LAT + 0.0020, PARK_LON, 5));
	}

	private void feed(Location fix) {
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}
}
