package de.zalsarix.parknow.service;

import static de.zalsarix.parknow.service.AppProcess.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.zalsarix.parknow.persistence.ServiceHubDao;
import fenronor.pd.service.MobilityService;

/**
 * What switches the parking detection (the MobilityService) on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionSwitchTest {

	private static final String START = "fenronor.pd.service.MobilityService";
	private static final String STOP = "fenronor.pd.service.StopMobilityService";

	@Before
	public void newProcess() throws Exception {
		AppProcess.newProcess();
		AppProcess.setGpsEnabled(true);
	}

	@Test
	public void detectionStaysOffUntilTermsOfUseAccepted() {
		final ServiceHub hub = ServiceHub.getInstance(app());
		assertFalse(hub.isEnabled());
		assertEquals(STOP, AppProcess.lastStartedService(MobilityService.class).getAction());

		// A parking reported meanwhile is not taken.
		final Intent parking = new Intent(FenronorReceiver.PARKING_EVENT).setPackage(app().getPackageName());
		parking.putExtra("Lat", 52.5).putExtra("Long", 13.4).putExtra("Accuracy", 10f).putExtra("Duration", 60L);
		app().sendBroadcast(parking);
		AppProcess.idle();
		assertNull(hub.getParkingLocation());

		// What accepting in the terms-of-use dialog does.
		AppProcess.acceptTermsOfUse();
		hub.readEnabledState(app());
		assertTrue(hub.isEnabled());
		assertEquals(START, AppProcess.lastStartedService(MobilityService.class).getAction());
	}

	@Test
	public void locationProviderChangesSwitchDetection() {
		AppProcess.acceptTermsOfUse();
		final ServiceHub hub = ServiceHub.getInstance(app());
		assertTrue(hub.isEnabled());

		AppProcess.setGpsEnabled(false);
		providersChanged();
		assertFalse(hub.isEnabled());
		assertEquals(STOP, AppProcess.lastStartedService(MobilityService.class).getAction());

		AppProcess.setGpsEnabled(true);
		providersChanged();
		assertTrue(hub.isEnabled());
		assertEquals(START, AppProcess.lastStartedService(MobilityService.class).getAction());
	}

	@Test
	public void enableServiceTurnsDetectionBackOn() {
		AppProcess.acceptTermsOfUse();
		final ServiceHub hub = ServiceHub.getInstance(app());
		hub.setEnabledByUser(app(), false);
		assertFalse(hub.isEnabled());

		Robolectric.buildService(EnableService.class, new Intent(app(), EnableService.class)).create().startCommand(0, 1);
		AppProcess.idle();

		assertTrue(hub.isEnabled());
		assertFalse(new ServiceHubDao().readHibernateEnabledByUser(app()));
		assertEquals(START, AppProcess.lastStartedService(MobilityService.class).getAction());
	}

	/** What the system sends when the user switches a location provider. */
	private void providersChanged() {
		app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		AppProcess.idle();
	}
}
