/*
 * Sends commands to a mobility service class in this app's own package by starting it with
 * explicit intents. Each command is told apart only by its action string, and walking-time
 * requests add four coordinate extras. Nothing comes back as a return value: any reply has to
 * arrive separately. Starting and stopping detection also enable or disable the StartOnBoot
 * component, so its state follows whether detection is on.
 */
package de.zalsarix.parknow.service;

import fenronor.pd.service.StartOnBoot;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class FenronorAdapter {
	private static final String PARKING_GET_LAST_VALUE = "fenronor.pd.service.GET_PARKING_UPDATE";
	private static final String ACTION_MOBILITY_STOP_SERVICE = "fenronor.pd.service.StopMobilityService";
	private static final String ACTION_GET_WALKING_TIME = "fenronor.pd.service.GET_WALKING_TIME";
	
	private static final String MOBILITY_SERVICE = "fenronor.pd.service.MobilityService";
	
	
	public void requestLastParkingLocation(Context context) {
		// The application context's package name is used for the explicit target, so the intent
		// can only reach this app's own service class.
		Context appContext = context.getApplicationContext();
		
		Intent fenronor = new Intent();
		fenronor.setAction(PARKING_GET_LAST_VALUE);
		fenronor.setClassName(appContext.getPackageName(), MOBILITY_SERVICE);
		appContext.startService(fenronor);
		
		
	}
	
	public void stopDetection(Context context) {
		Context appContext = context.getApplicationContext();
		
		Intent fenronor = new Intent();
		fenronor.setAction(ACTION_MOBILITY_STOP_SERVICE);
		fenronor.setClassName(appContext.getPackageName(), MOBILITY_SERVICE);
		appContext.startService(fenronor);
		
		// Disabled after the stop intent is sent, so the StartOnBoot component stays off until
		// startDetection enables it again.
		ServiceUtil.disableComponent(appContext, StartOnBoot.class);
	}
	
	public void startDetection(Context context) {
		Context appContext = context.getApplicationContext();
	
		Intent fenronor = new Intent();
		// The start command uses the service class name itself as its action string.
		fenronor.setAction(MOBILITY_SERVICE);
		fenronor.setClassName(appContext.getPackageName(), MOBILITY_SERVICE);
		
		// Enabled before the service is started, so the component is already on by the time
		// detection runs.
		ServiceUtil.enableComponent(appContext, StartOnBoot.class);
		appContext.startService(fenronor);
		
	}
	
	/**
	 * from and to must not be null. Their coordinates travel as four double extras named fromLat,
	 * fromLon, toLat and toLon.
	 */
	public void requestWalkingTime(Context context, Location from, Location to) {
		Context appContext = context.getApplicationContext();
		
		Intent fenronor = new Intent();
		fenronor.setAction(ACTION_GET_WALKING_TIME);
		fenronor.putExtra("fromLat", from.getLatitude());
		fenronor.putExtra("fromLon", from.getLongitude());
		fenronor.putExtra("toLat", to.getLatitude());
		fenronor.putExtra("toLon", to.getLongitude());
		fenronor.setClassName(appContext.getPackageName(), MOBILITY_SERVICE);
		appContext.startService(fenronor);
	}
	
	
}
