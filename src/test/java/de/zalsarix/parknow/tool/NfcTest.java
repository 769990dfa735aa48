package de.zalsarix.parknow.tool;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
 * A parking beamed from another phone becomes this phone's parking.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {

	@Before
	public void phoneWithNfc() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	@Test
	public void aBeamedNoteWithAnAmpersandArrivesIntact() throws Exception {
		final String note = "Level 2 & row C";
		// The message as NFCLocationController's push callback builds it on the sending phone.
		final String url = "http://maps.google.com/maps?q=52.520000,13.405000&parkn=" + URLEncoder.encode(note, "UTF-8");
		final NdefMessage message = new NdefMessage(new NdefRecord[] {
				new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.example.parkingnow.webbeam".getBytes(StandardCharsets.US_ASCII),
						new byte[0], url.getBytes(StandardCharsets.US_ASCII)),
				NdefRecord.createApplicationRecord(app().getPackageName()) });

		// What the system delivers to the activity whose filter matches the MIME record.
		final Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/vnd.example.parkingnow.webbeam")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
		Robolectric.buildActivity(ParkNowActivity.class, discovered).setup();
		idle();

		final ParkingLocation parking = ServiceHub.getInstance(app()).getParkingLocation();
		assertEquals(52.52, parking.getLatitude(), 1e-6);
		assertEquals(13.405, parking.getLongitude(), 1e-6);
		assertEquals(note, parking.getNote());
	}
}
