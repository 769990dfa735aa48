package de.zalsarix.parknow.service.route;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import yours.YoursServer;

/**
 * Walking time to the car: a parking and a fix of the current position go through Routing,
 * RouteService and YoursRouteProvider to the routing server's replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteServiceTest {

	private static final double PARK_LAT = 52.5200, PARK_LON = 13.4050;
	private YoursServer server;

	@Before
	public void park() throws Exception {
		server = new YoursServer(0);
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(YoursRouteProvider.KEY_PREF_SERVER, server.getBaseAddress()).commit();
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		final ParkingLocation parking = new ParkingLocation();
		parking.setLatitude(PARK_LAT);
		parking.setLongitude(PARK_LON);
		parking.setStartedAt(new Date());
		parking.setReceivedAt(new Date());
		ServiceHub.getInstance(app()).updateParkingEvent(app(), parking);
		idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aFixOfTheCurrentPositionGivesDistanceAndWalkingTime() {
		runRouteServiceFor(currentPositionFix());

		final CurrentLocation route = ServiceHub.getInstance(app()).getCurrentLocation();
		final float[] metres = new float[1];
		Location.distanceBetween(PARK_LAT - 0.01, PARK_LON, PARK_LAT, PARK_LON, metres);
		assertEquals(metres[0], route.getDistance(), 10);
		// The server's bicycle time for 1.1 km at 15 km/h is 267 s, which the provider triples.
		assertEquals(3 * Math.round(route.getDistance() / 1000.0 / 15 * 3600) * 1000, route.getDuration(), 3 * 2000);
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> ServiceHub.ACTION_ROUTE.equals(i.getAction())));
	}

	@Test
	public void aFailedQueryLeavesNoDistanceAndIsTriedAgainLater() throws Exception {
		server.stop();
		runRouteServiceFor(currentPositionFix());
		assertNull(ServiceHub.getInstance(app()).getCurrentLocation().getDistance());

		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		final ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertNotNull(retry);
		server = new YoursServer(0);
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(YoursRouteProvider.KEY_PREF_SERVER, server.getBaseAddress()).commit();
		retry.operation.send();
		final Intent retried = AppProcess.lastStartedService(RouteService.class);
		Robolectric.buildService(RouteService.class, retried).create().startCommand(0, 2);
		idle();

		assertNotNull(ServiceHub.getInstance(app()).getCurrentLocation().getDistance());
	}

	/** The fix arrives as the fused location API delivers it: through Routing's PendingIntent. */
	private void runRouteServiceFor(Location fix) {
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		final Intent started = AppProcess.lastStartedService(RouteService.class);
		assertNotNull(started.getParcelableExtra("com.google.android.location.LOCATION"));
		Robolectric.buildService(RouteService.class, started).create().startCommand(0, 1);
		idle();
	}

	private static Location currentPositionFix() {
		final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(PARK_LAT - 0.01);
		fix.setLongitude(PARK_LON);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}
}
