package de.zalsarix.parknow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;

/**
 * Links from other apps that the main screen hands to ExternalLocationController.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLocationTest {

	@Before
	public void setUp() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
	}

	@Test
	public void aMapsLinkParksAtTheDestinationAndSetsItsParkingTimeEnd() {
		final long end = System.currentTimeMillis() + 3_600_000L;
		open("http://maps.google.com/maps?saddr=48.1,11.5&daddr=52.5,13.4&parkte=" + end);

		final ServiceHub hub = ServiceHub.getInstance(AppProcess.app());
		assertEquals(52.5, hub.getParkingLocation().getLatitude(), 1e-9);
		assertEquals(13.4, hub.getParkingLocation().getLongitude(), 1e-9);
		assertTrue(hub.isParkTimeEndActive());
		assertEquals(end, hub.getParkTimeEnd().getTime());
	}

	@Test
	public void mapsLinksOfEveryPathAreOfferedAndOtherGooglePagesAreNot() {
		assertEquals(ParkNowActivity.class.getName(), handlerOf("https://maps.google.com/?q=52.52,13.40"));
		assertEquals(ParkNowActivity.class.getName(), handlerOf("https://www.google.com/maps?q=52.52,13.40"));
		assertNull(handlerOf("https://www.google.com/search?q=52.52,13.40"));

		open("https://maps.google.com/?q=52.52,13.40");
		assertEquals(52.52, ServiceHub.getInstance(AppProcess.app()).getParkingLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aNavigationLinkParksAtItsTarget() {
		open("google.navigation:ll=51.15,6.76555&avoid=tf");

		final ParkingLocation parking = ServiceHub.getInstance(AppProcess.app()).getParkingLocation();
		assertEquals(51.15, parking.getLatitude(), 1e-9);
		assertEquals(6.76555, parking.getLongitude(), 1e-9);
	}

	/** The activity that the package manager offers a browser's link to, or null. */
	private static String handlerOf(String uri) {
		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		final ResolveInfo handler = AppProcess.app().getPackageManager().resolveActivity(link, 0);
		return handler == null ? null : handler.activityInfo.name;
	}

	private static void open(String uri) {
		Robolectric.buildActivity(ParkNowActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
	}
}
