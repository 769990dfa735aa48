package de.zalsarix.parknow.service.geocode;

import static de.zalsarix.parknow.service.AppProcess.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.zalsarix.parknow.persistence.ParkingLocationsDao;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.FenronorReceiver;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingServiceTest.OneAddressGeocoder.class)
public class GeocodingServiceTest {

	/**
	 * Robolectric's ShadowGeocoder takes its addresses per Geocoder object, and the service makes
	 * its own; this geocoder knows one address for every position.
	 */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			final Address address = new Address(Locale.GERMANY);
			address.setAddressLine(0, "Unter den Linden 1");
			address.setAddressLine(1, "10117 Berlin");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void parkingGetsItsAddressFromTheGeocoder() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		ServiceHub.getInstance(app());

		final Intent parking = new Intent(FenronorReceiver.PARKING_EVENT).setPackage(app().getPackageName());
		parking.putExtra("Lat", 52.5170).putExtra("Long", 13.3889).putExtra("Accuracy", 10f).putExtra("Duration", 60L);
		app().sendBroadcast(parking);
		AppProcess.idle();

		final Intent geocoding = AppProcess.lastStartedService(GeocodingService.class);
		Robolectric.buildService(GeocodingService.class, geocoding).create().startCommand(0, 1);
		AppProcess.idle();

		final ParkingLocation stored = ServiceHub.getInstance(app()).getParkingLocation();
		assertEquals("Unter den Linden 1, 10117 Berlin", stored.getAddress());
		assertEquals("Unter den Linden 1, 10117 Berlin", new ParkingLocationsDao().get(app(), stored.getId()).getAddress());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> ServiceHub.ACTION_ADDRESS_UPDATED.equals(i.getAction())));
	}
}
