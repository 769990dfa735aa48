package de.zalsarix.parknow.service;

import static de.zalsarix.parknow.service.AppProcess.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import de.zalsarix.parknow.persistence.ParkingLocationsDao;

/**
 * The rules ServiceHub applies to incoming parking events.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHubRulesTest {

	private final long now = System.currentTimeMillis();
	private ServiceHub hub;

	@Before
	public void setUp() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		hub = ServiceHub.getInstance(app());
	}

	@Test
	public void aParkingWithin20MetresReusesTheStoredPlaceAndAFartherOneIsNew() {
		park(52.5200, 13.4050, now - 60_000);
		final Long first = hub.getParkingLocation().getId();

		// About 11 m north of the first place.
		park(52.5201, 13.4050, now - 30_000);
		assertEquals(first, hub.getParkingLocation().getId());
		assertEquals(2L, hub.getParkingLocation().getCountUse());

		// About 110 m north.
		park(52.5210, 13.4050, now);
		assertNotEquals(first, hub.getParkingLocation().getId());
	}

	@Test
	public void anOlderEventIsIgnoredAndAnInvalidPositionKeepsTheCurrentOne() {
		park(52.5200, 13.4050, now);
		park(48.1372, 11.5756, now - 60_000);
		assertEquals(52.5200, hub.getParkingLocation().getLatitude(), 1e-9);

		park(-1000, -1000, now + 1000);
		assertEquals(52.5200, hub.getParkingLocation().getLatitude(), 1e-9);
	}

	@Test
	public void anInvalidPositionWithNothingHeldIsNoParking() {
		park(-1000, -1000, now);
		assertFalse(hub.isParking());
		assertNull(hub.getParkingLocation());
	}

	@Test
	public void theHistoryKeepsTheTenNewestPlaces() {
		for (int i = 0; i < 12; i++) {
			park(52.50 + i * 0.01, 13.40, now - (12 - i) * 60_000);
		}
		final Cursor cursor = new ParkingLocationsDao().getCursor(app());
		assertEquals(10, cursor.getCount());
		cursor.close();
	}

	private void park(double lat, double lon, long startedAt) {
		final ParkingLocation location = new ParkingLocation();
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setStartedAt(new Date(startedAt));
		location.setReceivedAt(new Date(startedAt));
		hub.updateParkingEvent(app(), location);
	}
}
