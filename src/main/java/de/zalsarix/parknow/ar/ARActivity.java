/*
 * Drives a full-screen augmented-reality view that guides the user back to a stored parking
 * position. Orientation callbacks turn the shared ARCamera held by ARContext and reproject the
 * markers and park finder. Location callbacks set the current position, and
 * checkComponentVisibilities then shows either the "reached" message board or the markers. The
 * parking position comes from ServiceHub on each onResume and from its broadcasts; if the hub has
 * none or reports departure, the activity finishes. Sensors and the broadcast receiver are enabled
 * in onResume and released in onPause, so those calls must stay paired.
 */
package de.zalsarix.parknow.ar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.ar.sensor.ARMockSensors;
import de.zalsarix.parknow.ar.sensor.AROrientationListener;
import de.zalsarix.parknow.ar.sensor.ARSensors;
import de.zalsarix.parknow.ar.sensor.ARSensorsFactory;
import de.zalsarix.parknow.ar.view.ARCompass;
import de.zalsarix.parknow.ar.view.ARParkFinder;
import de.zalsarix.parknow.ar.view.Marker;
import de.zalsarix.parknow.ar.view.MarkerLayout;
import de.zalsarix.parknow.ar.view.ParkMarker;
import de.zalsarix.parknow.sensor.CurrentLocationSource;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.tool.animation.AnimationUtil;
import de.zalsarix.parknow.tool.animation.DiscreteAnimation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ARActivity extends Activity implements AROrientationListener, LocationListener {

	private final Logger									log									= LoggerFactory.getLogger(ARActivity.class);
	/**
	 * No refresh faster than this.
	 */
	private static final long			MIN_TIME_BETWEEN_CAMERA_REDRAW	= 40;
	/**
	 * Intent extra key under which onSaveInstanceState stores the current location.
	 */
	public static final String				KEY_LOCATION_CURRENT			= "curLocation";
	private ARCompass						compass;
	/**
	 * Target position from ServiceHub; null until onResume or a parking broadcast supplies one,
	 * and checkIfParkingPositionIsReached returns false while it is null.
	 */
	private Location						locationPark;
	private final boolean							enableCompass					= false;
	private MarkerLayout					markerLayout;
	private ARParkFinder					parkFinder;
	private TextView textView;
	private Toast							toast;
	private View							messageBoard;
	private ARSensors sensors;
	/**
	 * Last accepted current position; the first fix is taken whatever its accuracy, later ones
	 * only when accurate enough.
	 */
	private Location location;
	/**
	 * Non-null only between setUpParkingListener and onPause, which uses the null check so the
	 * receiver is not unregistered twice.
	 */
	private BroadcastReceiver				receiverParking;
	private FrameLayout					layout;
	private Location testLoc;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ar);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		layout = (FrameLayout) findViewById(R.id.layout);
		textView = (TextView) findViewById(R.id.ar_text);
		// INVISIBLE rather than GONE keeps the text view laid out, so its height is known when the
		// slide-in animation computes its start and end points.
		textView.setVisibility(View.INVISIBLE);

		// The activity subscribes itself to both orientation and location events; they arrive only
		// while the sensors are enabled in onResume.
		sensors = ARSensorsFactory.createSensors((LocationManager) getSystemService(Context.LOCATION_SERVICE), (SensorManager) getSystemService(Context.SENSOR_SERVICE));
		sensors.addOrientationListener(this);
		sensors.addLocationListener(this);

		compass = (ARCompass) findViewById(R.id.ar_compass);
		compass.setVisibility(View.GONE);

		markerLayout = (MarkerLayout) findViewById(R.id.ar_markers);

		parkFinder = (ARParkFinder) findViewById(R.id.ar_parkfinder);
		messageBoard = findViewById(R.id.ar_message_board);
		// The message board starts hidden and is shown only by checkComponentVisibilities once the
		// park position is reached.
		messageBoard.setVisibility(View.GONE);
	}

	/**
	 * Slides the searching text up from just below the layout's bottom edge; with a layout 1000 px
	 * high and an 80 px text, Y animates from 1000 to 920. If the text is already visible, only
	 * the dot animation is restarted.
	 */
	private void showSearchingCurrentPositiontMessage() {
		if (textView.getVisibility() == View.VISIBLE) {
			animDot.start();
			return;
		}
		final ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "Y", layout.getHeight(), layout.getHeight() - textView.getHeight());
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
		textView.setVisibility(View.VISIBLE);
		animDot.start();
		// The message board is recentred because the visible text now takes space at the bottom.
		recenterParkingReachedSign();
	}

	/**
	 * Reverses the slide-in; the view becomes GONE only when the animation ends or is cancelled,
	 * so it stays visible while moving out.
	 */
	private void hideSearchingCurrentPositiontMessage() {
		if (textView.getVisibility() != View.VISIBLE) {
			return;
		}
		animDot.stop();
		final ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "Y", layout.getHeight() - textView.getHeight(), layout.getHeight());
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addListener(new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			// nothing to do
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			// nothing to do
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			textView.setVisibility(View.GONE);
			animDot.stop();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			textView.setVisibility(View.GONE);
			animDot.stop();
		}
	});
		anim.start();
		recenterParkingReachedSign();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedState) {
		// The location is written into the activity's Intent, not into savedState, so it travels
		// with that Intent object rather than with the saved bundle.
		getIntent().putExtra(KEY_LOCATION_CURRENT, location);
		super.onSaveInstanceState(savedState);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sensors are switched on first so location and orientation callbacks start arriving;
		// onPause switches them off again.
		sensors.setEnabled(true);
		final ParkingLocation parkingLocation = ServiceHub.getInstance(this).getParkingLocation();
		// Without a stored parking position there is nothing to guide to, so the activity closes
		// right away with a toast.
		if (parkingLocation == null) {
			showToast(getString(R.string.ar_location_parking_departed_toast));
			finish();
			return;
		}
		onFoundPark(parkingLocation.getLocation());

		// A stored fix is replayed through onLocationChanged so the markers can show before the
		// first live update arrives.
		final Location curLocation = getNewestStoredCurrentLocation();
		if (curLocation != null) {
			onLocationChanged(curLocation);
		}
		// The searching message is needed when there is no fix, when the fix is more than 15000 ms
		// older than the wall clock, or when its accuracy radius exceeds MIN_ACCURACY; for
		// example, a 20 s old fix with good accuracy still triggers it.
		if (curLocation == null || new Date().getTime() - curLocation.getTime() > 15000 || curLocation.getAccuracy() > CurrentLocationSource.MIN_ACCURACY) {
			// Showing is deferred to the next global layout so the layout and text heights are
			// measured; otherwise the slide positions would be computed from zero. The listener
			// removes itself, so it runs only once.
			textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					showSearchingCurrentPositiontMessage();
				}
			});
			checkComponentVisibilities();
		}
		// A new receiver is registered on every resume; onPause unregisters it.
		setUpParkingListener();
	}

	/**
	 * Returns whichever of the sensors' last location and ServiceHub's current location has the
	 * later fix time. On equal times, or when the sensors have no fix, the hub's value wins; null
	 * comes back only when both are absent.
	 */
	private Location getNewestStoredCurrentLocation() {
		final Location locationIntent = getIntent().getParcelableExtra(KEY_LOCATION_CURRENT);
		Location locationHub;
		{
			final CurrentLocation current = ServiceHub.getInstance(this).getCurrentLocation();
			if (current != null) {
				locationHub = current.getLocation();
			}
			else {
				locationHub = null;
			}
		}
		final Location location = sensors.getLastLocation();
		if (location != null && (locationHub == null || location.getTime() > locationHub.getTime())) {
			return location;
		}
		else {
			return locationHub;
		}
	}

	@Override
	public void onPause() {
		// Stops the dot animation, disables the sensors and unregisters the receiver; the finally
		// block makes sure super.onPause runs even if disabling the sensors throws, which Android
		// requires.
		animDot.stop();
		try {
			sensors.setEnabled(false);
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is ignored.
			try {
				if (receiverParking != null) {
					unregisterReceiver(receiverParking);
					receiverParking = null;
				}
			}
			catch (final IllegalArgumentException ignore) {}
		}
		finally {
			super.onPause();
		}
	}

	/**
	 * Reuses one Toast so a new message replaces the text of the current one instead of queuing
	 * behind it.
	 */
	private void showToast(final String str) {
		if (toast == null) {
			toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		}
		else {
			toast.setText(str);
		}
		toast.show();
	}

	private void dismissToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Replaces any existing ParkMarker with a new one at the given position, so exactly one park
	 * marker exists after the call.
	 */
	private void onFoundPark(final Location location) {
		this.locationPark = location;
		ARMockSensors.RETURN_PARK = false;
		final List<Marker> markers = markerLayout.getMarkers();
		// Iterates backwards so removing an element does not shift the indices still to be
		// visited.
		for (int i = markers.size() - 1; i >= 0; i--) {
			final Marker v = markers.get(i);
			if (v instanceof ParkMarker) {
				markerLayout.removeARView(v);
			}
		}
		final Marker arView = new ParkMarker(this);
		arView.setLocation(location);
		markerLayout.addARView(arView);
		markerLayout.updateViews(ARContext.getARCamera(), location);
	}

	/**
	 * Shows or hides the components depending on whether the parking position is reached.
	 */
	private void checkComponentVisibilities() {
		// When the position is reached, the message board replaces the markers, compass and park
		// finder; otherwise the markers appear only once a current location is known.
		if (checkIfParkingPositionIsReached()) {
			showView(messageBoard);
			recenterParkingReachedSign();
			hideView(markerLayout);
			hideView(compass);
			parkFinder.setHide(true);
		}
		else {
			parkFinder.setHide(false);
			hideView(messageBoard);
			if (location == null) {
				hideView(markerLayout);
			}
			else {
				showView(markerLayout);
			}
		}
	}

	/**
	 * Skips views that are not VISIBLE so a repeated call does not restart the fade; showView
	 * makes the reverse check.
	 */
	private void hideView(final View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		AnimationUtil.fadeOut(v);
	}

	private void showView(final View v) {
		if (v.getVisibility() == View.VISIBLE) {
			return;
		}
		AnimationUtil.fadeIn(v);
	}

	/**
	 * Vertically centres the message board in the space above the searching text, if that text is
	 * visible. Example: layout 1000, text 80 and board 200 give (1000 − 80 − 200) / 2 = 360. A
	 * board taller than the space gives a negative value, which is clamped to 0.
	 */
	private void recenterParkingReachedSign() {
		final int height = layout.getHeight();
		if (height == 0) {
			// Return if layout is not yet initialized.
			return;
		}
		final int availableHeight = (textView.getVisibility() == View.VISIBLE ? height - textView.getHeight() : height) - messageBoard.getHeight();
		final int y = Math.max(0, availableHeight / 2);
		// Animates from the board's current Y, so repeated calls move it smoothly instead of
		// jumping.
		final ObjectAnimator anim = ObjectAnimator.ofFloat(messageBoard, "Y", messageBoard.getY(), y);
		anim.start();
	}

	public void onTestNew(final View v) {
		recenterParkingReachedSign();
	}

	/**
	 * Copies both locations and strips altitude so only the horizontal distance counts and the
	 * stored fields stay unchanged; a 30 m height difference, for instance, does not prevent a
	 * match.
	 */
	private boolean checkIfParkingPositionIsReached() {
		if (location == null || locationPark == null) {
			return false;
		}
		final Location loc1 = new Location(location);
		loc1.removeAltitude();
		final Location loc2 = new Location(locationPark);
		loc2.removeAltitude();
		return loc1.distanceTo(loc2) <= CurrentLocationSource.DISTANCE_METERS_CONSIDERED_SAME_LOCATION;
	}

	@Override
	public void onOrientationChanged(final float yaw, final float pitch) {
		// Callbacks closer together than MIN_TIME_BETWEEN_CAMERA_REDRAW (40 ms) are dropped,
		// giving at most about 25 redraws per second; with callbacks every 10 ms, roughly every
		// fourth is processed.
		if (Math.abs(SystemClock.elapsedRealtime() - lastOrientationChanged) < MIN_TIME_BETWEEN_CAMERA_REDRAW) {
			// Update only about x times per second
			return;
		}
		lastOrientationChanged = SystemClock.elapsedRealtime();
		// A null camera in ARContext drops the update, so nothing is reprojected until a camera
		// has been set there.
		final ARCamera camera = ARContext.getARCamera();
		if (camera != null) {
			camera.setDirection(yaw);
			camera.setInclination(pitch);
			compass.invalidate();
			markerLayout.updateViews(camera, location);
			markerLayout.invalidate();
			parkFinder.update(camera, location, locationPark);
			parkFinder.invalidate();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		this.testLoc = location;
		// The first fix is accepted regardless of accuracy so the markers can appear at once, but
		// it does not hide the searching message.
		if (this.location == null) {
			this.location = location;
			markerLayout.updateViews(ARContext.getARCamera(), location);
			checkComponentVisibilities();
			return;
		}
		// Later fixes whose accuracy radius exceeds MIN_ACCURACY are ignored, keeping the previous
		// position and the searching message.
		if (location.getAccuracy() > CurrentLocationSource.MIN_ACCURACY) {
			return;
		}
		this.location = location;
		hideSearchingCurrentPositiontMessage();
		markerLayout.updateViews(ARContext.getARCamera(), location);
		checkComponentVisibilities();
	}

	@Override
	public void onAccuracyChanged(final int accuracy) {
		// Unreliable or low sensor accuracy shows a warning toast; any better accuracy dismisses
		// it.
		if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
			showToast(getResources().getString(R.string.ar_sensor_accuracy_crap));
		}
		else {
			dismissToast();
		}
	}

	@Override
	public void onProviderEnabled(final String s) {
		showToast(getResources().getString(R.string.ar_sensor_gps_enabled_toast));
	}

	@Override
	public void onProviderDisabled(final String s) {
		showToast(getResources().getString(R.string.ar_sensor_gps_disabled_toast));
	}

	@Override
	public void onStatusChanged(final String s, final int i, final Bundle b) {
		String reason = null;
		// Only OUT_OF_SERVICE produces a message; the other provider statuses are ignored.
		if (i == LocationProvider.OUT_OF_SERVICE) {
			reason = getResources().getString(R.string.ar_sensor_gps_status_outofservice);
		}
		if (reason != null) {
			showToast(reason);
		}
	}

	private void setUpParkingListener() {
		receiverParking = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				onServiceHubEvent(intent);
			}
		};
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ServiceHub.ACTION_PARKING);
		filter.addAction(ServiceHub.ACTION_DEPARTURE);
		filter.addAction(ServiceHub.ACTION_DISMISS);
		registerReceiver(receiverParking, filter);
	}

	/**
	 * Every action is judged by the hub's current state rather than by the action alone. If the
	 * hub is departed, not parking or has no parking location, the activity finishes. Otherwise
	 * only ACTION_PARKING refreshes the park marker, and departure or dismiss events change
	 * nothing.
	 */
	private void onServiceHubEvent(final Intent intent) {
		final String action = intent.getAction();
		final ServiceHub hub = ServiceHub.getInstance(this);
		log.debug("onServiceHubEvent: " + action);
		if (!hub.isDeparted() && hub.isParking() && hub.getParkingLocation() != null) {
			if (ServiceHub.ACTION_PARKING.equals(action)) {
				final ParkingLocation parkingLocation = hub.getParkingLocation();
				if (parkingLocation != null) {
					showToast(getString(R.string.ar_location_parking_new_toast));
					onFoundPark(parkingLocation.getLocation());
				}
			}
		}
		else {
			showToast(getString(R.string.ar_location_parking_departed_toast));
			finish();
		}
	}

	/**
	 * elapsedRealtime of the last orientation update that was processed; starts at 0.
	 */
	private long					lastOrientationChanged	= 0;

	/**
	 * Cycles the searching text through zero to three trailing dots. The switch falls through
	 * deliberately, so value 3 appends three dots, 2 two dots, 1 one dot and 0 none.
	 */
	private final DiscreteAnimation	animDot					= new DiscreteAnimation(3 + 1, 500, new DiscreteAnimation.OnUpdateListener() {
																@Override
																public void onUpdate(int value) {
																	String string = ARActivity.this.getString(R.string.ar_location_searching_message);
																	switch (value) {
																	case 3:
																		string += '.';
																	case 2:
																		string += '.';
																	case 1:
																		string += '.';
																	};
																	textView.setText(string);
																}
															});
}
