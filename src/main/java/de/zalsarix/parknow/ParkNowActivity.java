package de.zalsarix.parknow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.datetimepicker.time.TimePickerDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.zalsarix.parknow.ar.ARActivity;
import de.zalsarix.parknow.drawer.Drawer;
import de.zalsarix.parknow.gmailattach.InternalFileProvider;
import de.zalsarix.parknow.sensor.CurrentLocationSource;
import de.zalsarix.parknow.sensor.Sensors;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.FenronorAdapter;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.service.route.RoutingExternal;
import de.zalsarix.parknow.termsofuse.TermsOfUse;
import de.zalsarix.parknow.termsofuse.UserConsentDialogFragment;
import de.zalsarix.parknow.timepicker.ParkTimePickerDialog;
import de.zalsarix.parknow.tool.CameraUtil;
import de.zalsarix.parknow.tool.Dialogs;
import de.zalsarix.parknow.tool.ExternalLocationController;
import de.zalsarix.parknow.tool.FirstStart;
import de.zalsarix.parknow.tool.NFCLocationController;
import de.zalsarix.parknow.tool.UIStrings;
import de.zalsarix.parknow.vending.ShopActivity;
import de.zalsarix.parknow.vending.billing.service.Billing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main screen: the parking on the map and in a card, the history drawer, and the actions on the
 * current parking. It follows ServiceHub's broadcasts.
 */
public class ParkNowActivity extends Activity implements OnMapReadyCallback {

	private final Logger log = LoggerFactory.getLogger(ParkNowActivity.class);

	/** Zoom level of the camera on the parking. */
	private static final float ZOOM_PARKING = 17;

	private Drawer drawer;
	private NFCLocationController nfcLocationController;
	private CurrentLocationSource currentLocationSource;
	private UIStrings uiStrings;
	private GoogleMap map;
	private Marker marker;

	/** Follows the hub; the minute tick refreshes the times shown. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				drawer.onTimeTick();
			} else if (!ServiceHub.ACTION_ROUTE.equals(intent.getAction())) {
				drawer.reloadData();
			}
			updateView();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parknow);

		uiStrings = new UIStrings(this);
		currentLocationSource = new CurrentLocationSource(this);
		currentLocationSource.setLastLocationAvailableListener(new CurrentLocationSource.LastLocationAvailableListener() {
			@Override
			public void onLastLocationBecomesAvailable(final Location location) {
				updateView();
			}
		});
		((MapView) findViewById(R.id.map)).getMapAsync(this);

		drawer = new Drawer(this);
		drawer.setupDrawer();

		nfcLocationController = new NFCLocationController(this);
		nfcLocationController.onCreate(savedInstanceState);

		findViewById(R.id.btnRoute).setOnClickListener(clickListener);
		findViewById(R.id.btnAR).setOnClickListener(clickListener);
		findViewById(R.id.btnDismissLocation).setOnClickListener(clickListener);
		findViewById(R.id.btnUseCurrentPos).setOnClickListener(clickListener);
		findViewById(R.id.btnAR).setVisibility(CameraUtil.hasRearCamera(this) ? View.VISIBLE : View.GONE);

		if (savedInstanceState == null) {
			handleIntent(getIntent());
			if (TermsOfUse.needsToBeAccepted(this)) {
				UserConsentDialogFragment consent = new UserConsentDialogFragment();
				consent.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						showGreetingOnFirstStart();
					}
				});
				consent.show(getFragmentManager(), "AgreementDialog");
			} else {
				showGreetingOnFirstStart();
			}
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/** A beamed parking or a location from another app (geo:, google.navigation:, Maps link) becomes the parking. */
	private void handleIntent(final Intent intent) {
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			nfcLocationController.onNewIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			if (!new ExternalLocationController(this).getLocation(intent.getData())) {
				log.warn("No location in " + intent.getData());
			}
		}
	}

	private void showGreetingOnFirstStart() {
		if (FirstStart.isFirstStartAfterVersionChange(this)) {
			Dialogs.AlertDialogFragment greeting = new Dialogs.AlertDialogFragment();
			greeting.setTitle(getString(R.string.greeting_title));
			greeting.setMessage(getString(R.string.greeting_text));
			greeting.setPositiveButton(getString(R.string.greeting_btn_ok), null);
			greeting.show(getFragmentManager(), "GreetingDialog");
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawer.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawer.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		nfcLocationController.onStart();
		currentLocationSource.start();

		final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(ServiceHub.ACTION_PARKING);
		filter.addAction(ServiceHub.ACTION_DEPARTURE);
		filter.addAction(ServiceHub.ACTION_DISMISS);
		filter.addAction(ServiceHub.ACTION_ADDRESS_UPDATED);
		filter.addAction(ServiceHub.ACTION_ROUTE);
		filter.addAction(ServiceHub.ACTION_PARK_COORDINATES_CHANGED);
		filter.addAction(ServiceHub.ACTION_PARK_TIME_END_CHANGED);
		filter.addAction(ServiceHub.ACTION_PARK_DETECTION_ENABLED);
		filter.addAction(ServiceHub.ACTION_PARK_DETECTION_DISABLED);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawer.onResume();
		updateView();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		currentLocationSource.stop();
		nfcLocationController.onStop();
		super.onStop();
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;
		map.setLocationSource(currentLocationSource);
		map.setMyLocationEnabled(true);
		updateView();
	}

	/** Shows the parking's address as the action bar's subtitle. */
	public void updateAddressInActionBar() {
		final ServiceHub hub = ServiceHub.getInstance(this);
		getActionBar().setSubtitle(hub.isParking() ? hub.getParkingLocation().getAddress() : null);
	}

	/** Card, marker, action bar and menu after the hub's current state. */
	private void updateView() {
		final ServiceHub hub = ServiceHub.getInstance(this);
		// After a departure the hub still holds the place it left; only a parking is shown.
		final ParkingLocation parking = hub.isParking() ? hub.getParkingLocation() : null;
		if (!drawer.isDrawerOpen()) {
			updateAddressInActionBar();
		}
		invalidateOptionsMenu();
		updateMap(parking);

		findViewById(R.id.box_info).setVisibility(parking == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.box_icons).setVisibility(parking == null ? View.GONE : View.VISIBLE);
		final TextView textState = (TextView) findViewById(R.id.text);
		textState.setVisibility(parking == null || !hub.isEnabled() ? View.VISIBLE : View.GONE);
		textState.setText(getStateText(hub));
		if (parking == null) {
			return;
		}

		setCardText(R.id.text1, parking.getAddress());
		setCardText(R.id.text2, parking.getStartedAt() == null ? null : uiStrings.getParkingSinceString(parking.getStartedAt()));
		final CurrentLocation current = hub.getCurrentLocation();
		setCardText(R.id.text3, hub.isParkTimeEndActive() && hub.getParkTimeEnd() != null
				? uiStrings.getParkTimeRemainingString(hub.getParkTimeEnd(), current) : null);
		setCardText(R.id.label_text1, current == null || current.getDuration() == null ? null : uiStrings.getTimeToCar(current));
		setCardText(R.id.label_text2, current == null || current.getDistance() == null ? null : uiStrings.getDistanceString(current.getDistance()));

		// Moving the parking to the current position makes sense only for a fix away from it.
		final Location here = currentLocationSource.getLastLocation();
		findViewById(R.id.btnUseCurrentPos).setEnabled(hub.isEnabled() && here != null
				&& here.distanceTo(parking.getLocation()) > CurrentLocationSource.DISTANCE_METERS_CONSIDERED_SAME_LOCATION);
	}

	/** Why there is no parking to show, or why detection is off. */
	private CharSequence getStateText(final ServiceHub hub) {
		if (!hub.isEnabled() && !TermsOfUse.needsToBeAccepted(this)) {
			if (!hub.isEnabledByUser()) {
				return getString(R.string.app_detection_disabled_byuser);
			}
			if (Sensors.isAirplaneModeOn(this)) {
				return getString(R.string.app_detection_disabled_airplanemode);
			}
			if (!Sensors.isHighAccuracyDetectionPossible(this)) {
				return getString(R.string.app_detection_disabled_nohighaccuracy);
			}
		}
		if (hub.isDeparted()) {
			return getString(R.string.app_parking_departed);
		}
		return getString(R.string.app_parking_no_info);
	}

	private void setCardText(final int id, final CharSequence text) {
		final TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/** The marker stays on the parking; the camera follows it when it moves. */
	private void updateMap(final ParkingLocation parking) {
		if (map == null) {
			return;
		}
		if (parking == null) {
			if (marker != null) {
				marker.remove();
				marker = null;
			}
			return;
		}
		final LatLng position = new LatLng(parking.getLatitude(), parking.getLongitude());
		if (marker == null) {
			marker = map.addMarker(new MarkerOptions().position(position).title(getString(R.string.map_marker_title)));
		} else if (!marker.getPosition().equals(position)) {
			marker.setPosition(position);
		} else {
			return;
		}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_PARKING));
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final ServiceHub hub = ServiceHub.getInstance(ParkNowActivity.this);
			final ParkingLocation parking = hub.getParkingLocation();
			if (parking == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.btnRoute:
					try {
						RoutingExternal.openNavigationApp(ParkNowActivity.this, parking.getLatitude(), parking.getLongitude());
					} catch (final ActivityNotFoundException e) {
						log.warn("No navigation app", e);
					}
					break;
				case R.id.btnAR:
					final Billing billing = Billing.getInstance(ParkNowActivity.this);
					if (billing.isAugmentedRealityPurchased(ParkNowActivity.this) || billing.isPremiumPurchased(ParkNowActivity.this)) {
						startActivity(new Intent(ParkNowActivity.this, ARActivity.class)
								.putExtra(ARActivity.KEY_LOCATION_CURRENT, currentLocationSource.getLastLocation()));
					} else {
						Toast.makeText(ParkNowActivity.this, R.string.sku_ar_needsunlock_toast, Toast.LENGTH_LONG).show();
						startActivity(new Intent(ParkNowActivity.this, ShopActivity.class)
								.putExtra(ShopActivity.KEY_SELECTED_SKU, Billing.SKU_AR));
					}
					break;
				case R.id.btnDismissLocation:
					hub.updateDismissEvent(ParkNowActivity.this);
					Toast.makeText(ParkNowActivity.this, R.string.action_dismiss_location_message, Toast.LENGTH_SHORT).show();
					break;
				case R.id.btnUseCurrentPos:
					final Location here = currentLocationSource.getLastLocation();
					hub.updateParkingLocation(ParkNowActivity.this, parking.getId(), here.getLatitude(), here.getLongitude(), here.getAccuracy());
					Toast.makeText(ParkNowActivity.this, R.string.action_map_new_pos_set_message, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.parknow, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final ServiceHub hub = ServiceHub.getInstance(this);
		final MenuItem parkTime = menu.findItem(R.id.action_parktime);
		parkTime.setVisible(!drawer.isDrawerOpen() && hub.isParking());
		parkTime.setTitle(hub.isParkTimeEndActive() ? R.string.action_park_end_time_unset : R.string.action_park_end_time_set);
		parkTime.setIcon(hub.isParkTimeEndActive() ? R.drawable.ic_menu_parkend_time_unset : R.drawable.ic_menu_parkend_time_set);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (drawer.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.action_parktime:
				if (ServiceHub.getInstance(this).isParkTimeEndActive()) {
					ServiceHub.getInstance(this).setParkTimeEndActive(this, false);
					Toast.makeText(this, R.string.action_park_end_time_unset_message, Toast.LENGTH_SHORT).show();
				} else {
					showParkTimePicker();
				}
				return true;
			case R.id.action_shop:
				startActivity(new Intent(this, ShopActivity.class));
				return true;
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.action_help:
				final Dialogs.AlertDialogFragment help = new Dialogs.AlertDialogFragment();
				help.setTitle(getString(R.string.help_title));
				help.setWebViewUrl(getString(R.string.help_path_html));
				help.setPositiveButton(getString(android.R.string.ok), null);
				help.show(getFragmentManager(), "HelpDialog");
				return true;
			case R.id.action_dev_fenronor_last:
				new FenronorAdapter().requestLastParkingLocation(this);
				return true;
			case R.id.action_dev_log_open:
				final Intent send = new Intent(Intent.ACTION_SEND)
						.setType("text/plain")
						.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + InternalFileProvider.AUTHORITY + "/log/last.log"));
				startActivity(Intent.createChooser(send, getString(R.string.dev_log_open)));
				return true;
			case R.id.action_dev_log_clear:
				try {
					new FileOutputStream(new File(getFilesDir(), "log" + File.separator + "last.log")).close();
				} catch (final IOException e) {
					log.warn("Log not cleared", e);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** The picked time of day is the parking-time end, today or, if already past, tomorrow. */
	private void showParkTimePicker() {
		final Calendar now = Calendar.getInstance();
		final ParkTimePickerDialog picker = new ParkTimePickerDialog();
		picker.initialize(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
				final Calendar end = Calendar.getInstance();
				end.set(Calendar.HOUR_OF_DAY, hourOfDay);
				end.set(Calendar.MINUTE, minute);
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);
				if (end.before(Calendar.getInstance())) {
					end.add(Calendar.DAY_OF_MONTH, 1);
				}
				final ServiceHub hub = ServiceHub.getInstance(ParkNowActivity.this);
				hub.setParkTimeEnd(ParkNowActivity.this, end.getTime());
				hub.setParkTimeEndActive(ParkNowActivity.this, true);
			}
		}, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
		picker.show(getFragmentManager(), "ParkTimePicker");
	}
}
