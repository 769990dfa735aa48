/*
 * Stand-in for the fenronor SDK's boot receiver (fenronor.pd.service.StartOnBoot), which is not in
 * the tree: after boot it starts the MobilityService stand-in with its start action.
 * FenronorAdapter enables this component while detection is on and disables it when detection
 * stops.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(MobilityService.ACTION_START).setClass(context, MobilityService.class));
		}
	}
}
