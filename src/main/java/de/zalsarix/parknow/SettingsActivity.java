package de.zalsarix.parknow;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the settings.SettingsFragment that the layout activity_settings declares.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}
}
