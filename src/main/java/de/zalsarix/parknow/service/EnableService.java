/*
 * IntentService that marks detection as enabled by the user through the shared ServiceHub,
 * whatever intent it is started with.
 */
package de.zalsarix.parknow.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class EnableService extends IntentService {

	public EnableService() {
		super("Parking Detection Enable Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The hub gets the application context rather than this short-lived service.
		Context context = getApplicationContext();
		ServiceHub.getInstance(context).setEnabledByUser(context, true);
	}

}
