/*
 * Drives the home-screen widget. It rebuilds RemoteViews from ServiceHub state whenever system
 * widget broadcasts or the app's parking broadcasts arrive. While parking is active, a repeating
 * one-minute alarm sends ACTION_TIME_UPDATE back into onReceive, which takes the same refresh
 * branch as the parking actions so the shown times move forward. buildUpdate picks one of four
 * layouts in fixed order: disabled, parking, departed, no info. Each layout attaches pending
 * intents that open the app, a settings screen, a service or navigation on tap. Starting and
 * stopping the timer build the same PendingIntent, so a cancel matches what was scheduled.
 */
package de.zalsarix.parknow.homescreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.RemoteViews;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.sensor.Sensors;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.EnableService;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.service.route.RoutingExternal;
import de.zalsarix.parknow.service.timefencing.Timefencing;
import de.zalsarix.parknow.termsofuse.TermsOfUse;
import de.zalsarix.parknow.tool.UIStrings;

import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomescreenWidget extends BroadcastReceiver {
	
	private final Logger log = LoggerFactory.getLogger(HomescreenWidget.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		log.debug("HomescreenWiget Incoming Action: " + action+"   " + new Date());
		
		// Sent when the last instance of the widget is removed, so the minute ticks are no longer
		// needed.
		if( AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action) ){
			stopTimeTimer(context);
			
		}else if( AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action) || Intent.ACTION_USER_PRESENT.equals(action) ){
			// The timer is started again only if the hub reports active parking; otherwise nothing
			// is scheduled.
			ServiceHub hub = ServiceHub.getInstance(context);
			if(hub.isParking()) {
				startTimeTimer(context);
			}
			
		}else if( appWidgetUpdate(action) ){
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				// The ids only gate the update; the ComponentName overload pushes the same views
				// to every instance of this provider.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					ComponentName widget = new ComponentName(context, HomescreenWidget.class);
					AppWidgetManager manager = AppWidgetManager.getInstance(context);
					manager.updateAppWidget(widget, buildUpdate(context, appWidgetIds, intent));
				}
			}
			
		}else if( AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action) ){
			final Bundle extras = intent.getExtras();
			
			// Both the id and the options bundle must be present before the handler is called.
			if( extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID) && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS) ){
				final int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				final Bundle widgetOptions = extras.getBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS);
				final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				onAppWidgetOptionsChanged(context, widgetManager, widgetId, widgetOptions);
			}
			
		}else if( ServiceHub.ACTION_PARKING.equals(action) ||
				ServiceHub.ACTION_PARK_COORDINATES_CHANGED.equals(action) ||
				ServiceHub.ACTION_DEPARTURE.equals(action) ||
				ServiceHub.ACTION_DISMISS.equals(action) ||
				ServiceHub.ACTION_ADDRESS_UPDATED.equals(action) ||
				ACTION_TIME_UPDATE.equals(action) ||
				ServiceHub.ACTION_ROUTE.equals(action) || 
				ServiceHub.ACTION_PARK_TIME_END_CHANGED.equals(action) ||
				ServiceHub.ACTION_PARK_DETECTION_DISABLED.equals(action) ||
				ServiceHub.ACTION_PARK_DETECTION_ENABLED.equals(action) ){
			// This is called, when data is collected and should be displayed:
				final AppWidgetManager manager = AppWidgetManager.getInstance(context);
				// getClass() resolves to this receiver, so these are all the placed instances of
				// the widget.
				final ComponentName cn = new ComponentName(context, getClass());
				final int[] appWidgetIds = manager.getAppWidgetIds(cn);
				// Without any placed widget, nothing is rendered and the timer is neither started
				// nor stopped.
				if(appWidgetIds.length == 0){
					return;
				}
				
				// Timer handling comes before rendering. Parking starts the timer. Departure,
				// dismiss, disabled detection or a missing parking location stop it, so a tick
				// that arrives after the parking location is cleared stops its own alarm.
				if(ServiceHub.ACTION_PARKING.equals(action)){
					log.info("Received: " + action);
					startTimeTimer(context);
				} else if(ServiceHub.ACTION_DEPARTURE.equals(action) || 
						ServiceHub.ACTION_DISMISS.equals(action) || 
						ServiceHub.getInstance(context).getParkingLocation() == null || 
						ServiceHub.ACTION_PARK_DETECTION_DISABLED.equals(action) ){
					log.info("Received: " + action);
					stopTimeTimer(context);
				}
				
				// One RemoteViews is built and applied to every id, so all instances show the same
				// content.
				final RemoteViews remoteViews = buildUpdate(context, appWidgetIds, intent);
				for (int appWidgetId : appWidgetIds) {
					manager.updateAppWidget(appWidgetId, remoteViews);
				}
		log.debug("Homescreen Wiget Action: " + action+"   " + new Date());
			}
	}
	
	private void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
	}

    private static boolean appWidgetUpdate(String action) {
        return AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action);
    }
    
    private static final String ACTION_TIME_UPDATE = "de.sampledev.parknow.homescreen.ACTION_TIME_UPDATE";
    
    /**
     * Request code 0 and an action-only intent give start and stop an equal PendingIntent, so
     * cancel finds the alarm that start registered.
     */
    private PendingIntent createTimePendingIntent(Context context){
    	final Intent intent = new Intent(ACTION_TIME_UPDATE);
    	final int request = 0;
    	final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    	return PendingIntent.getBroadcast(context, request, intent, flags);
    }
    
	private void stopTimeTimer(Context context){
		final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final PendingIntent pendingIntent = createTimePendingIntent(context);
		manager.cancel(pendingIntent);;
		log.debug("Timer cancelled!!!");
	}
	
	private void startTimeTimer(Context context){
		final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final PendingIntent pendingIntent = createTimePendingIntent(context);
		// Clears any earlier schedule for this intent before registering a new one.
		manager.cancel(pendingIntent);

		// 1000 × 60 = 60,000 ms, one tick per minute.
		final long interval = 1000L*60L;
		
		// ELAPSED_REALTIME does not wake the device; the first tick is due right away, and the
		// inexact repeat lets the system shift later ones.
		manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, pendingIntent);
		
		log.debug("Timer has started!!!");
	}
    
    private RemoteViews buildUpdate(final Context context, final int[] appWidgetIds, final Intent intent) {

		final ServiceHub hub = ServiceHub.getInstance(context);
		// The checks run in this order, so a disabled hub shows the disabled layout even while
		// parking.
		if(!hub.isEnabled()){
			return buildUpdateDisabled(context);
		}

		if (hub.isParking()) {
			return buildUpdateParking(context);
		}

		if (hub.isDeparted()) {
			return buildUpdateDeparted(context);
		}

		return buildUpdateNoInfo(context);
    }
    
    /**
     * Shows the first reason that applies, each with a tap target that fixes it; if none of the
     * four conditions holds, the layout keeps its default text and gets no tap intents.
     */
    private RemoteViews buildUpdateDisabled(final Context context) {

    	RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.widget_noparking);
		
		final Resources resources = context.getResources();
    	
    	final ServiceHub hub = ServiceHub.getInstance(context);
		
    	// Each branch below sets the same pending intent on both the text and the background, so a
    	// tap anywhere on the widget acts.
    	if( TermsOfUse.needsToBeAccepted(context) ){
    		String txt = resources.getString(R.string.widget_disabled_terms_of_use_required);
        	rm.setTextViewText(R.id.text, txt);
        	
        	PendingIntent pending = createAppLaunchIntent(context);
        	
        	rm.setOnClickPendingIntent(R.id.text, pending);
        	rm.setOnClickPendingIntent(R.id.background, pending);
    		
    	}else if( !hub.isEnabledByUser() ){
    		String txt = resources.getString(R.string.widget_disabled_byuser);
        	rm.setTextViewText(R.id.text, txt);
        	
        	PendingIntent pending = createEnableTrackingIntent(context);
        	
        	rm.setOnClickPendingIntent(R.id.text, pending);
        	rm.setOnClickPendingIntent(R.id.background, pending);
        	
    	}else if( Sensors.isAirplaneModeOn(context) ){
    		String txt = resources.getString(R.string.widget_disabled_airplanemode);
        	rm.setTextViewText(R.id.text, txt);
        	
        	PendingIntent pending =	createAirplaneModeSettingsIntent(context);
        	
        	rm.setOnClickPendingIntent(R.id.text, pending);
        	rm.setOnClickPendingIntent(R.id.background, pending);
        	
    	}else if( !Sensors.isHighAccuracyDetectionPossible(context)){
    		String txt = resources.getString(R.string.widget_disabled_nohighaccuracy);
        	rm.setTextViewText(R.id.text, txt);
        	
        	PendingIntent pending = createLocationSettingsIntent(context);
        	
        	rm.setOnClickPendingIntent(R.id.text, pending);
        	rm.setOnClickPendingIntent(R.id.background, pending);
        	
    	}
    	
    	
    	return rm;
	}
    
    /**
     * Add some meaningful text for the widget in the case that the user has departed.
     * @param context the current context
     * @return RemoteViews for the one line of text.
     */
	private RemoteViews buildUpdateDeparted(final Context context) {
		
		RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.widget_noparking);
		
		final Resources resources = context.getResources();
		
		String txt = resources.getString(R.string.widget_parking_departed);
		rm.setTextViewText(R.id.text, txt);
		
		PendingIntent pending = createAppLaunchIntent(context);
		
		rm.setOnClickPendingIntent(R.id.text, pending);
		rm.setOnClickPendingIntent(R.id.background, pending);

		return rm;
	}

	/**
     * Add some meaningful text for the widget in the case that no information of a previous parking is available
     * @param context the current context
     * @return RemoteViews for the one line of text.
     */
	private RemoteViews buildUpdateNoInfo(final Context context) {
		RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.widget_noparking);
		
		final Resources resources = context.getResources();
		
		String txt = resources.getString(R.string.widget_parking_no_info);
		rm.setTextViewText(R.id.text, txt);
		
		PendingIntent pending = createAppLaunchIntent(context);
		
		rm.setOnClickPendingIntent(R.id.text, pending);
		rm.setOnClickPendingIntent(R.id.background, pending);
		
		return rm;
	}
	
	/**
	 * Create the pending intent to launch the app itself. This one launches the app, by using the launch-intent of the package.
	 * @param context the app context
	 * @return a pending intent to launch the app.
	 */
    private PendingIntent createAppLaunchIntent(final Context context) {
    	
    	final PackageManager pm = context.getPackageManager();
    	final String pName = context.getPackageName();
    	final Intent intentLaunchDetails = pm.getLaunchIntentForPackage(pName);
		// Only the component is taken from the package's launch intent; the MAIN action and
		// LAUNCHER category are set anew, so a tap behaves like a start from the launcher.
		return PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(intentLaunchDetails.getComponent()), PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    private PendingIntent createEnableTrackingIntent(final Context context) {
		// Tapping starts EnableService directly, with no activity in between.
		return PendingIntent.getService(context, 0, new Intent(context, EnableService.class),PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    private PendingIntent createLocationSettingsIntent(final Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    private PendingIntent createAirplaneModeSettingsIntent(final Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
	private RemoteViews buildUpdateParking(final Context context) {
		
		RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		final ServiceHub hub = ServiceHub.getInstance(context);
		
		final ParkingLocation parkingLocation = hub.getParkingLocation();
		final CurrentLocation currentLocation = hub.getCurrentLocation();

		// The routing button opens an external navigation intent aimed at the parked coordinates.
		final PendingIntent pending = PendingIntent.getActivity(context, 0, RoutingExternal.createNavigationAppIntent(parkingLocation.getLatitude(), parkingLocation.getLongitude()), 0);
		rm.setOnClickPendingIntent(R.id.btnRouting, pending);
		
		final PendingIntent pendingCall = createAppLaunchIntent(context);
		
		final UIStrings uiStrings = new UIStrings(context);
		
		// Text1 uses the park-time-remaining string when the end has passed (remaining ≤ 0), when
		// no walking duration is known, or when Timefencing finds no shopping time left. Only a
		// positive shopping time gives the shopping-time string, and without an active end time
		// the text shows parking-since.
		if(hub.isParkTimeEndActive() && hub.getParkTimeEnd() != null){
			
			final Date parkTimeEnd = hub.getParkTimeEnd();
			if (Timefencing.getRemainingParkTime(parkTimeEnd.getTime()) <= 0) {
				rm.setTextViewText(R.id.text1,
						uiStrings.getParkTimeRemainingString(hub.getParkTimeEnd(), hub.getCurrentLocation()));
			} else if(currentLocation != null && currentLocation.getDuration() != null){
				final long shoppingTimeRemaining = Timefencing
						.getRemainingShoppingTime(parkTimeEnd.getTime(), currentLocation.getDuration());
				if (shoppingTimeRemaining <= 0) {
					rm.setTextViewText(R.id.text1,
							uiStrings.getParkTimeRemainingString(hub.getParkTimeEnd(), hub.getCurrentLocation()));
				} else {
					rm.setTextViewText(R.id.text1,
							uiStrings.getShoppingTimeString(currentLocation, parkTimeEnd));
				}
			} else {
				rm.setTextViewText(R.id.text1,
						uiStrings.getParkTimeRemainingString(hub.getParkTimeEnd(), hub.getCurrentLocation()));
			}
			
		} else {
			rm.setTextViewText(R.id.text1, uiStrings.getParkingSinceString(hub.getParkingLocation().getStartedAt()));
		}
		

		// Without a known duration, text2 keeps whatever the layout defines.
		if (currentLocation != null && currentLocation.getDuration() != null) {
			rm.setTextViewText(R.id.text2, uiStrings.getTimeToCar(currentLocation));
		}

		// If there is no address, coordinates are shown with seven decimals; Locale.US keeps a dot
		// separator on any device, e.g. 52.5200000, 13.4050000.
		rm.setTextViewText(R.id.text3,
				parkingLocation.getAddress() == null
						? String.format(Locale.US, "%.7f, %.7f", parkingLocation.getLatitude(),
								parkingLocation.getLongitude())
						: parkingLocation.getAddress());
		
		// Tapping the address (text3) starts navigation; every other area opens the app.
		rm.setOnClickPendingIntent(R.id.text1, pendingCall);
		rm.setOnClickPendingIntent(R.id.text2, pendingCall);
		rm.setOnClickPendingIntent(R.id.text3, pending);
		rm.setOnClickPendingIntent(R.id.screenshot, pendingCall);
		rm.setOnClickPendingIntent(R.id.background, pendingCall);

		return rm;
	}

	
}
