/*
 * Turns the DashClock extension component on or off whenever the billing-updated broadcast
 * arrives. It checks the DashClock and premium purchases and ignores any other broadcast action.
 */
package de.zalsarix.parknow.dashclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zalsarix.parknow.service.ServiceUtil;
import de.zalsarix.parknow.vending.billing.service.Billing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashClockBillingReceiver extends BroadcastReceiver {

	private final Logger log = LoggerFactory.getLogger(DashClockBillingReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Billing.ACTION_BILLING_UPDATED.equals(intent.getAction())) {

			Billing billing = Billing.getInstance(context);

			// Disabling needs both purchases to be missing. Owning either one turns the extension
			// on.
			if (!billing.isDashClockPurchased(context) && !billing.isPremiumPurchased(context)) {
				log.info("Disabling DashClock Extension");

				ServiceUtil.disableComponent(context, ParkNowDashClockExtension.class);
			} else {
				log.info("Enabling DashClock Extension");

				ServiceUtil.enableComponent(context, ParkNowDashClockExtension.class);
			}

		}

	}

}
