/*
 * Feeds a DashClock widget with the state of the current parking. Each update picks one display
 * from the service hub's state and publishes it. A screen-state receiver stays registered from
 * initialization until destroy. Each screen-on registers a parking-event receiver and refreshes,
 * while screen-off or user-present unregisters it, so parking broadcasts and minute ticks refresh
 * the widget only while the lock screen is shown. Of the five displays, only the terms-of-use and
 * parking ones are visible.
 */
package de.zalsarix.parknow.dashclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.service.route.Routing;
import de.zalsarix.parknow.service.timefencing.Timefencing;
import de.zalsarix.parknow.termsofuse.TermsOfUse;
import de.zalsarix.parknow.tool.UIStrings;

import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkNowDashClockExtension extends DashClockExtension {

	private final Logger					log					= LoggerFactory.getLogger(ParkNowDashClockExtension.class);

	/**
	 * Registered in setupLockscreenEventReceiver and unregistered in onDestroy. It listens for
	 * screen on, screen off and user present.
	 */
	private BroadcastReceiver				receiverLockscreenState;
	/**
	 * Set on each screen-on. It is reset to null after the screen-off or user-present
	 * unregistering, so a later event does not unregister it again.
	 */
	private BroadcastReceiver				receiverParkingEvents;

	/**
	 * Unregisters any parking receiver still held, then registers the screen receiver and
	 * publishes a first update.
	 */
	@Override
	protected void onInitialize(final boolean isReconnect) {
		super.onInitialize(isReconnect);

		if (this.receiverParkingEvents != null) {
			unregisterReceiver(this.receiverParkingEvents);
		}
		setupLockscreenEventReceiver();
	}

	/**
	 * Setup any receivers that are active when the lockscreen is on
	 */
	private void setupLockscreenEventReceiver() {
		this.receiverLockscreenState = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				onLockscreenEvent(context, intent);
			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		registerReceiver(this.receiverLockscreenState, filter);
		// Publishes the current state right away instead of waiting for the first screen event.
		onUpdateData(UPDATE_REASON_MANUAL);
	}

	/**
	 * User present follows unlocking, so it stops parking updates just like screen off.
	 */
	private void onLockscreenEvent(Context context, Intent intent) {
		final String state = intent.getAction();

		// Listen for parking events only while the lockscreen is shown to
		// prevent ressource waste
		if (state.equals(Intent.ACTION_SCREEN_ON)) {
			setupParkingEventReceiver();
			onUpdateData(UPDATE_REASON_MANUAL);
			// Gives a failed route lookup another try each time the screen turns on.
			Routing.tryUpdateRouteIfPreviousFailed(context);

		} else if (state.equals(Intent.ACTION_SCREEN_OFF) || state.equals(Intent.ACTION_USER_PRESENT)) {
			if (this.receiverParkingEvents != null) {
				unregisterReceiver(this.receiverParkingEvents);
				this.receiverParkingEvents = null;
			}
		}
	}

	/** Setup every event receiver that for updating the parking content */
	private void setupParkingEventReceiver() {
		this.receiverParkingEvents = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				onParkingEvent(context, intent);

			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ServiceHub.ACTION_PARKING);
		filter.addAction(ServiceHub.ACTION_DEPARTURE);
		filter.addAction(ServiceHub.ACTION_DISMISS);
		filter.addAction(ServiceHub.ACTION_ADDRESS_UPDATED);
		filter.addAction(ServiceHub.ACTION_ROUTE);
		filter.addAction(ServiceHub.ACTION_PARK_TIME_END_CHANGED);
		filter.addAction(ServiceHub.ACTION_PARK_DETECTION_ENABLED);
		filter.addAction(ServiceHub.ACTION_PARK_DETECTION_DISABLED);
		// The system minute tick keeps relative times and countdowns current while this receiver
		// is registered.
		filter.addAction(Intent.ACTION_TIME_TICK);

		registerReceiver(this.receiverParkingEvents, filter);
	}

	/**
	 * Every action in the parking filter triggers the same full rebuild, whatever the intent
	 * holds.
	 */
	private void onParkingEvent(Context context, Intent intent) {
		onUpdateData(UPDATE_REASON_MANUAL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (this.receiverParkingEvents != null) {
			unregisterReceiver(this.receiverParkingEvents);
		}
		if (this.receiverLockscreenState != null) {
			unregisterReceiver(this.receiverLockscreenState);
		}
	}

	/**
	 * Rebuilds the whole ExtensionData on every call. The branch order is a priority: pending
	 * terms of use override every parking state, and a disabled hub hides the widget even while
	 * parking.
	 */
	@Override
	protected void onUpdateData(int reason) {
		final Context ctx = getApplicationContext();

		final ServiceHub serviceHub = ServiceHub.getInstance(ctx);
		ExtensionData data = new ExtensionData();

		if (TermsOfUse.needsToBeAccepted(ctx)) {
			buildUpdateTermsOfUse(ctx, data);
		}

		else if (!serviceHub.isEnabled()) {
			buildUpdateDisabled(ctx, data);
		}

		else if (serviceHub.isParking()) {
			buildUpdateParking(ctx, data);
		}

		else if (serviceHub.isDeparted()) {
			buildUpdateDeparted(ctx, data);
		}

		else {
			buildUpdateNoInfo(ctx, data);
		}

		// Hidden states are published too, so the widget disappears once parking ends.
		publishUpdate(data);
	}

	private void buildUpdateDisabled(final Context ctx, final ExtensionData data) {
		data.visible(false);
	}

	/**
	 * Takes only the component of the package's launch intent and wraps it in a fresh
	 * MAIN/LAUNCHER intent.
	 */
	private Intent createAppLaunchIntent(final Context ctx) {
		final PackageManager pm = ctx.getPackageManager();
		final Intent appLaunchIntent = pm.getLaunchIntentForPackage(ctx.getPackageName());
		return new Intent(android.content.Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
				appLaunchIntent.getComponent());
	}

	/**
	 * Status is chosen in order: expired, then return, then shopping time when a route duration is
	 * known, then a relative span to the park end. Without an active park end it shows the parked
	 * status instead. For example, a future park end with no route duration gives a DateUtils span
	 * such as "in 25 minutes".
	 */
	private void buildUpdateParking(final Context ctx, final ExtensionData data) {
		final ServiceHub serviceHub = ServiceHub.getInstance(ctx);
		final ParkingLocation parkingLocation = serviceHub.getParkingLocation();
		final CurrentLocation currentLocation = serviceHub.getCurrentLocation();

		data.visible(true);
		data.icon(R.drawable.ic_dashclock_parking);

		data.clickIntent(createAppLaunchIntent(ctx));

		// Get textual information in proper formatting
		final UIStrings strings = new UIStrings(ctx);

		// Check if park time end is set
		if (serviceHub.isParkTimeEndActive() && serviceHub.getParkTimeEnd() != null) {

			// prepare park time end
			final Date parkTimeEnd = serviceHub.getParkTimeEnd();

			// check if parking is expired for status
			if (Timefencing.getRemainingParkTime(parkTimeEnd.getTime()) <= 0) {
				// A remaining park time of zero or less counts as expired and wins over any
				// shopping-time display.
				data.status(ctx.getString(R.string.dashclock_status_expired));
				// set title for expanded content
				data.expandedTitle(strings.getParkTimeRemainingString(serviceHub.getParkTimeEnd(), serviceHub.getCurrentLocation()).toString());
			}

			// if route is fetched set shopping time for widget
			else if (currentLocation != null && currentLocation.getDuration() != null) {

				// remaining Time Minus Duration = Shopping Time
				final Long remainingShoppingTime = Timefencing.getRemainingShoppingTime(parkTimeEnd.getTime(), currentLocation.getDuration());

				// check if shopping time is up -> than return to car
				if (remainingShoppingTime <= 0) {
					// No time is left beyond the route duration, so the status switches to the
					// return message.
					data.status(ctx.getString(R.string.dashclock_status_return));
					data.expandedTitle(strings.getParkTimeRemainingString(serviceHub.getParkTimeEnd(), serviceHub.getCurrentLocation()).toString());
				}

				else {
					data.status(strings.createDurationString(remainingShoppingTime, true, true));
					data.expandedTitle(strings.getShoppingTimeString(currentLocation, parkTimeEnd).toString());
				}
			}

			// Otherwise set remaining parking time
			else {
				// No route duration is known, so the status falls back to the time left until the
				// park end.
				data.status(DateUtils.getRelativeTimeSpanString(parkTimeEnd.getTime()).toString());
				data.expandedTitle(strings.getParkTimeRemainingString(serviceHub.getParkTimeEnd(), serviceHub.getCurrentLocation()).toString());
			}
		}

		// Parked Time
		else {
			// Reads the start time from the parking location, which the parking branch of
			// onUpdateData expects to exist.
			final Date startedAt = serviceHub.getParkingLocation().getStartedAt();
			data.status(ctx.getString(R.string.dashclock_status_parked));
			data.expandedTitle(strings.getParkingSinceString(startedAt).toString());
		}

		// Generate Body Text for dashclock
		StringBuilder body = new StringBuilder();
		// The time-to-car line appears only when a route duration is known. The address or the
		// coordinates always follow it.
		if (currentLocation != null && currentLocation.getDuration() != null) {
			body.append(strings.getTimeToCar(currentLocation));
			body.append("\n");
		}

		if (parkingLocation.getAddress() == null) {
			// Locale.US keeps the decimal point a dot, so the comma only separates the two values,
			// e.g. "52.5200000, 13.4050000".
			body.append(String.format(Locale.US, "%.7f, %.7f", parkingLocation.getLatitude(), parkingLocation.getLongitude()));

		} else {

			body.append(parkingLocation.getAddress());
		}

		data.expandedBody(body.toString());

	}

	/**
	 * Shown while the terms still need acceptance. Clicking opens the app, and the icon is the
	 * status-bar parking icon rather than the DashClock one.
	 */
	private void buildUpdateTermsOfUse(final Context ctx, final ExtensionData data) {
		data.visible(true);
		data.icon(R.drawable.ic_stat_parking);

		data.clickIntent(createAppLaunchIntent(ctx));

		data.status(getString(R.string.dashclock_termsofuse_status));
		data.expandedTitle(getString(R.string.dashclock_termsofuse_title));
		data.expandedBody(getString(R.string.dashclock_termsofuse_body));
	}

	/**
	 * The departed and no-info states hide the widget in the same way as the disabled state.
	 */
	private void buildUpdateDeparted(final Context ctx, final ExtensionData data) {
		data.visible(false);
	}

	private void buildUpdateNoInfo(final Context ctx, final ExtensionData data) {
		data.visible(false);
	}
}
