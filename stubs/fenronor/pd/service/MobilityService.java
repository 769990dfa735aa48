/*
 * Stand-in for the fenronor SDK's parking-detection service (fenronor.pd.service.MobilityService).
 * The SDK's own service is not in the tree, and the SDK files that would drive it hide their
 * strings. This is a small working replacement for what de.zalsarix.parknow.service.FenronorAdapter
 * asks of it: it follows GPS fixes from the LocationManager and reports driving, parking and
 * departure to FenronorReceiver, and answers the adapter's requests.
 */
package fenronor.pd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Started with the actions below (FenronorAdapter sends them by explicit class name). Detection
 * runs from the start action until the stop action. The states: driving begins at the first fix at
 * driving speed; a parking is a stop after driving (the first fix below STOPPED_SPEED) with no fix
 * at driving speed for PARKING_AFTER_MS; a departure is the first fix at driving speed after a
 * parking. Every event carries the position where its state began and its duration so far.
 */
public class MobilityService extends Service implements LocationListener {

	public static final String ACTION_START = "fenronor.pd.service.MobilityService";
	public static final String ACTION_STOP = "fenronor.pd.service.StopMobilityService";
	public static final String ACTION_GET_PARKING_UPDATE = "fenronor.pd.service.GET_PARKING_UPDATE";
	public static final String ACTION_GET_WALKING_TIME = "fenronor.pd.service.GET_WALKING_TIME";

	public static final String EVENT_DRIVING = "fenronor.pd.service.intent.DRIVING_EVENT";
	public static final String EVENT_PARKING = "fenronor.pd.service.intent.PARKING_EVENT";
	public static final String EVENT_DEPART = "fenronor.pd.service.intent.DEPART_EVENT";
	public static final String EVENT_PARKING_UPDATE = "fenronor.pd.service.intent.PARKING_UPDATE";
	public static final String EVENT_WALKING_TIME = "fenronor.pd.service.intent.WALKING_TIME";

	/** 25 km/h in m/s: at or above it the car is driving. */
	static final float DRIVING_SPEED = 25f / 3.6f;
	/** 7 km/h in m/s: below it after driving, the car may have stopped. */
	static final float STOPPED_SPEED = 7f / 3.6f;
	/** A stop with no driving for this long is a parking (longer than a red light). */
	static final long PARKING_AFTER_MS = 3 * 60 * 1000L;
	/** 5 km/h in m/s. */
	static final float WALKING_SPEED = 5f / 3.6f;
	static final long FIX_INTERVAL_MS = 5000L;

	private static final String PREFERENCES = "fenronor.pd.service.MobilityService";

	private enum State {
		UNKNOWN, DRIVING, PARKED
	}

	private LocationManager locationManager;
	private boolean listening;
	private State state = State.UNKNOWN;
	/** Where the current state began: the first driving fix, or the parking. */
	private Location stateStart;
	/** The first slow fix after driving: the place the car may be parked at. */
	private Location stop;
	private Location lastFix;
	/** The last parking detected, kept across restarts of the service. */
	private Location parking;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		parking = readParking();
		if (parking != null && getPreferences().getBoolean("parked", false)) {
			state = State.PARKED;
			stateStart = parking;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent == null ? ACTION_START : intent.getAction();
		if (ACTION_START.equals(action)) {
			startListening();
		} else if (ACTION_STOP.equals(action)) {
			stopListening();
			stopSelf();
			return START_NOT_STICKY;
		} else if (ACTION_GET_PARKING_UPDATE.equals(action)) {
			if (parking != null) {
				send(EVENT_PARKING_UPDATE, parking, System.currentTimeMillis());
			}
		} else if (ACTION_GET_WALKING_TIME.equals(action)) {
			final float[] distance = new float[1];
			Location.distanceBetween(intent.getDoubleExtra("fromLat", 0), intent.getDoubleExtra("fromLon", 0),
					intent.getDoubleExtra("toLat", 0), intent.getDoubleExtra("toLon", 0), distance);
			final Intent answer = new Intent(EVENT_WALKING_TIME).setPackage(getPackageName());
			answer.putExtra("travelTime", Math.round(distance[0] / WALKING_SPEED));
			sendBroadcast(answer);
		}
		// A request alone does not keep the service running.
		if (!listening) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startListening() {
		if (listening) {
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_INTERVAL_MS, 0, this);
		listening = true;
	}

	private void stopListening() {
		if (listening) {
			locationManager.removeUpdates(this);
			listening = false;
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		final float speed = speedOf(fix);
		lastFix = fix;
		if (speed >= DRIVING_SPEED) {
			stop = null;
			if (state != State.DRIVING) {
				final State before = state;
				state = State.DRIVING;
				stateStart = fix;
				if (before == State.PARKED) {
					getPreferences().edit().putBoolean("parked", false).apply();
					send(EVENT_DEPART, fix, fix.getTime());
				}
				send(EVENT_DRIVING, fix, fix.getTime());
			}
		} else if (state == State.DRIVING) {
			if (stop == null) {
				if (speed < STOPPED_SPEED) {
					stop = fix;
				}
			} else if (fix.getTime() - stop.getTime() >= PARKING_AFTER_MS) {
				state = State.PARKED;
				stateStart = stop;
				parking = stop;
				stop = null;
				writeParking(parking);
				send(EVENT_PARKING, parking, fix.getTime());
			}
		}
	}

	/**
	 * The fix's own speed, else the speed from the last fix.
	 */
	private float speedOf(Location fix) {
		if (fix.hasSpeed()) {
			return fix.getSpeed();
		}
		if (lastFix == null || fix.getTime() <= lastFix.getTime()) {
			return 0;
		}
		return lastFix.distanceTo(fix) * 1000f / (fix.getTime() - lastFix.getTime());
	}

	/**
	 * Broadcasts inside this app: the position where the state began and the seconds since then.
	 */
	private void send(String action, Location since, long now) {
		final Intent event = new Intent(action).setPackage(getPackageName());
		event.putExtra("Lat", since.getLatitude());
		event.putExtra("Long", since.getLongitude());
		event.putExtra("Accuracy", since.getAccuracy());
		event.putExtra("Duration", Math.max(0L, (now - since.getTime()) / 1000L));
		sendBroadcast(event);
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private Location readParking() {
		final SharedPreferences preferences = getPreferences();
		if (!preferences.contains("time")) {
			return null;
		}
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.longBitsToDouble(preferences.getLong("lat", 0)));
		location.setLongitude(Double.longBitsToDouble(preferences.getLong("lon", 0)));
		location.setAccuracy(preferences.getFloat("accuracy", 0));
		location.setTime(preferences.getLong("time", 0));
		return location;
	}

	private void writeParking(Location location) {
		getPreferences().edit()
				.putLong("lat", Double.doubleToLongBits(location.getLatitude()))
				.putLong("lon", Double.doubleToLongBits(location.getLongitude()))
				.putFloat("accuracy", location.getAccuracy())
				.putLong("time", location.getTime())
				.putBoolean("parked", true)
				.apply();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// ---- Members the fenronor SDK files (src/main/java/fenronor) use. Stand-ins only: the SDK's own
	// service is not in the tree, and this replacement does not run those files. Each answers the
	// SDK's call with a default; none takes part in the detection above.

	public dagger.Lazy<fenronor.positioning.internal.LocationDispatcher> locationDispatcher;

	public static int debugFlags;
	public static int logMask;
	public static int logcatFlag;
	public static int logFlags;
	public static int debugLogFlag;
	public static int enabledFeatures;
	public static int arrivalFeatureMask;
	public static String platform;

	public static void notifyIdleStart() {
	}

	public static void setLocationCheckActive(boolean active) {
	}

	public static void setLocationCheckProvider(String provider) {
	}

	public static long getNextAlarmTime() {
		return 0;
	}

	public static void setNextAlarmTime(long time) {
	}

	public static boolean usePrimaryProvider() {
		return false;
	}

	public static boolean useSecondaryProvider() {
		return false;
	}

	public static void onAlertIssued() {
	}

	public static String getVersionName() {
		return null;
	}

	public static int getVersionCode() {
		return 0;
	}

	public static java.util.List<fenronor.positioning.internal.BoundingBox> parseBoundingBoxes(String boxes) {
		return new java.util.ArrayList<fenronor.positioning.internal.BoundingBox>();
	}

	public static boolean isUnlockRequested() {
		return false;
	}

	public static boolean isUnlockForced() {
		return false;
	}

	public static void publishVisitLocation(Location location) {
	}

	public static void publishRefinedVisit(Context context, Location visit, Location refined) {
	}

	public static java.util.ArrayList<Location> getRecentLocations() {
		return new java.util.ArrayList<Location>();
	}

	public static boolean isServiceActive() {
		return false;
	}

	public static String getMode() {
		return "";
	}

	public static void notifyWake() {
	}

	public static int getNotificationMode() {
		return 0;
	}

	public static boolean isMuted() {
		return false;
	}

	public static boolean isSoundEnabled() {
		return false;
	}

	public static void notifyEvent(Context context, int event) {
	}

	public static boolean isMobilityDetectionEnabled() {
		return false;
	}

	public static boolean isStepReportSuppressed() {
		return false;
	}

	public static boolean isVerboseLogging() {
		return false;
	}

	public static long getLastTableResetTime() {
		return 0;
	}

	public static void setLastTableResetTime(long time) {
	}

	public static void onDatabaseUpgraded() {
	}
}
