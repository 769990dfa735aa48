/*
 * Builds the settings screen from the preferences XML and wires two entries to live app and device
 * state. The parking-detection switch flips the user's flag in ServiceHub, shows a toast with the
 * new state and sends an analytics event. The NFC entry gets its summary and click target
 * recomputed on every resume from the device's NFC and Android Beam state. The two listener fields
 * are created once and handed to the NFC entry again on each resume.
 */
package de.zalsarix.parknow.settings;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.persistence.ServiceHubDao;
import de.zalsarix.parknow.service.ServiceHub;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * Opens the system NFC settings; the NFC entry uses it when NFC is off, and also when NFC and
	 * Beam are both on.
	 */
	private final Preference.OnPreferenceClickListener clickNFCSettings = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			return true;
		}
	};
	
	/**
	 * Opens the system Android Beam settings; the NFC entry uses it only when NFC is on but Beam
	 * is off.
	 */
	private final Preference.OnPreferenceClickListener clickAndroidBeamSettings = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
			return true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		Preference pref_parking_detection_enabled_by_user_switch = findPreference(ServiceHubDao.HIBERNATE_ENABLED_BY_USER);
		pref_parking_detection_enabled_by_user_switch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				ServiceHub hub = ServiceHub.getInstance(getActivity());
				// Toggles against the hub's stored value rather than the preference's checked
				// state, and the toast reads the value back after the write, so it shows the new
				// state.
				hub.setEnabledByUser(getActivity(), !hub.isEnabledByUser());
				Toast.makeText(
						getActivity(),
						getString(hub.isEnabledByUser() ? R.string.pref_parking_detection_enabled_toast_enabled : R.string.pref_parking_detection_enabled_toast_disabled),
						Toast.LENGTH_SHORT).show();

				// Create event
				((ParkNowApplication) getActivity().getApplication()).getDefaultGoogleAnalyticsTracker().send(
						new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("Toggle Detection. Enabled is now " + hub.isEnabled()).build());

				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Done in onResume rather than onCreate so that changes made in the system settings opened
		// from here show up when the user returns. The null check must come first because
		// isEnabled needs an adapter, and Beam is only checked once NFC is known to be on.
		Preference pref_nfc = findPreference("key_pref_nfc");
		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		// Check whether NFC is available on device
		if (mNfcAdapter == null) {
			// NFC is not available on the device.
			pref_nfc.setSummary(R.string.pref_nfc_summary_unsupported);
			// Clears any listener set on an earlier resume, so tapping the entry on a device
			// without NFC does nothing.
			pref_nfc.setOnPreferenceClickListener(null);
		}else if (!mNfcAdapter.isEnabled()){
			// NFC is not enabled on the device.
			pref_nfc.setSummary(R.string.pref_nfc_summary_nfcdisabled);
			pref_nfc.setOnPreferenceClickListener(clickNFCSettings);			
		}else if(!mNfcAdapter.isNdefPushEnabled()){
			// Android Beam is not enabled on the device.
			pref_nfc.setSummary(R.string.pref_nfc_summary_beamdisabled);
			pref_nfc.setOnPreferenceClickListener(clickAndroidBeamSettings);
		}else{
			// NFC is enabled on the device and can be used by the app.
			pref_nfc.setSummary(R.string.pref_nfc_summary_enabled);
			pref_nfc.setOnPreferenceClickListener(clickNFCSettings);
		}
	}
}
