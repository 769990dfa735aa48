package de.zalsarix.parknow.service;

import fenronor.pd.service.MobilityService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import de.zalsarix.parknow.persistence.ParkingLocationsDao;
import de.zalsarix.parknow.persistence.ServiceHubDao;
import de.zalsarix.parknow.sensor.Sensors;
import de.zalsarix.parknow.service.geocode.GeocodingService;
import de.zalsarix.parknow.service.route.Routing;
import de.zalsarix.parknow.service.timefencing.TimefencingReceiver;
import de.zalsarix.parknow.termsofuse.TermsOfUse;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ServiceHub is the central interface of the Park.Now Application. It is
 * used to coordinate all Sub-Components of the App and is itself
 * singleton-ed to be only available once during the runtime of an App.
 *
 *         Please see the Contract for ACTIONs below.
 *
 * @see #ACTION_DISMISS
 * @see #ACTION_DEPARTURE
 * @see #ACTION_PARKING
 * @see #ACTION_ROUTE
 * @see #ACTION_ADDRESS_UPDATED
 * @see #ACTION_PARK_COORDINATES_CHANGED
 * @see #ACTION_PARK_DETECTION_DISABLED
 * @see #ACTION_PARK_DETECTION_ENABLED
 * @see #ACTION_PARK_TIME_END_CHANGED
 */
public final class ServiceHub {

	// ------------------------------------------------------------------------------
	// BROADCAST INTENTS AND ACTIONS
	// ------------------------------------------------------------------------------

	/**
	 * ACTION_PARKING is sent as soon as a new parking location has been stored.
	 */
	public static final String ACTION_PARKING = "org.example.parknow.ACTION_PARKING";

	/**
	 * ACTION_DEPARTURE is sent as soon as a departure event has been processed.
	 */
	public static final String ACTION_DEPARTURE = "org.example.parknow.ACTION_DEPARTURE";
	/**
	 * ACTION_DISMISS is sent as soon as the current parking location has been dismissed.
	 */
	public static final String ACTION_DISMISS = "org.example.parknow.ACTION_DISMISS";
	/**
	 * ACTION_ROUTE is sent as soon as updated route information to the car is available.
	 */
	public static final String ACTION_ROUTE = "org.example.parknow.ACTION_ROUTE";

	/**
	 * ACTION_ADDRESS_UPDATED is sent as soon as the address of the current parking
	 * location has been updated and stored.
	 */
	public static final String ACTION_ADDRESS_UPDATED = "org.example.parknow.ACTION_ADDRESS_UPDATED";

	/**
	 * ACTION_PARK_COORDINATES_CHANGED is sent as soon as the user has manually corrected
	 * the parking position. Consequently all location-dependant information have to be
	 * refreshed.
	 */
	public static final String ACTION_PARK_COORDINATES_CHANGED = "org.example.parknow.ACTION_PARK_COORDINATES_CHANGED";

	/**
	 * ACTION_PARK_DETECTION_DISABLED is sent as soon as the automatic parking detection
	 * has been stopped.
	 */
	public static final String ACTION_PARK_DETECTION_DISABLED = "org.example.parknow.ACTION_PARK_DETECTION_DISABLED";
	/**
	 * ACTION_PARK_DETECTION_ENABLED is sent as soon as the automatic parking detection
	 * has been started.
	 */
	public static final String ACTION_PARK_DETECTION_ENABLED = "org.example.parknow.ACTION_PARK_DETECTION_ENABLED";
	/**
	 * ACTION_PARK_TIME_END_CHANGED is sent as soon as the activation of the parking time
	 * end has been changed.
	 */
	public static final String ACTION_PARK_TIME_END_CHANGED = "org.example.parknow.ACTION_PARK_TIME_END_CHANGED";

	private final Logger log = LoggerFactory.getLogger(ServiceHub.class);

	/**
	 * Cap handed to dao.prune each time a new parking location has been created; merged or reused
	 * locations never trigger pruning.
	 */
	private static final int LOCATION_HISTORIE_SIZE_MAX = 10;

	// ------------------------------------------------------------------------------
	// VARIABLES
	// ------------------------------------------------------------------------------

	private static ServiceHub instance;

	/**
	 * Class which handles all routing information.
	 */
	private final Routing routing = new Routing();
	/**
	 * Variable is true while the automatic parking detection is running.
	 */
	private boolean enabled = false;
	/**
	 * Variable is false if the user has disabled the automatic parking detection.
	 */
	private boolean enabledByUser = true;
	private final ParkingLocationsDao dao = new ParkingLocationsDao();
	private final ServiceHubDao daoHub = new ServiceHubDao();

	/**
	 * Parking Locations associated with park event. This value is null if
	 * nothing has taken place so far.
	 */
	private ParkingLocation parkingLocation;
	/**
	 * Current Location associated with route event. This value is null if,
	 * nothing has taken place so far.
	 */
	private CurrentLocation currentLocation;

	/**
	 * Variable is true if the car is currently parking and false if the
	 * departure event has taken place.
	 */
	private boolean isParking;

	/**
	 * Variable is true if the departure event has taken place and no newer
	 * parking event has been processed since.
	 */
	private boolean isDeparted;

	/**
	 * Time for the end of the parking time
	 */
	private Date parkTimeEnd;

	/**
	 * Flag for the activation of the parking time end
	 */
	private boolean isParkTimeEndActive;

	/**
	 * Flag, if the user already has been informed about parking time end
	 */
	private boolean isParkTimeEndedUserInformed;

	private final FenronorAdapter fenronor;

	/**
	 * Private so the only instance comes from getInstance, which also restores the persisted
	 * state.
	 */
	private ServiceHub() {
		fenronor = new FenronorAdapter();
		log.info("Service Hub has been created");
	}

	/**
	 * Restores the persisted state. The stored active parking location is reloaded whether or not
	 * the MobilityService runs yet; enabled is taken from the running service afterwards.
	 */
	public void readEnabledState(final Context applicationContext) {
		// Without accepted terms, detection is stopped and nothing else is restored.
		if (TermsOfUse.needsToBeAccepted(applicationContext)) {
			log.info("Service Hub is not starting because Terms of Use have not been agreed to yet!");
			setEnabled(applicationContext, false);
			return;
		}

		// updateParkingEvent returns early while disabled, so the reload below runs enabled.
		enabled = true;
		isDeparted = daoHub.readIsDeparted(applicationContext);
		final Long parkingLocationId = daoHub.readActiveParkingId(applicationContext);
		log.info("Preference Parking Location: " + parkingLocationId);
		if (parkingLocationId != null) {
			final ParkingLocation parkingLocation = new ParkingLocationsDao().get(applicationContext, parkingLocationId);
			if (parkingLocation != null) {
				log.info("Reloading Parking Location from db: " + parkingLocation);
				// The reloaded location has an id, so this goes through the existing-id branch and
				// raises its countUse by one.
				updateParkingEvent(applicationContext.getApplicationContext(), parkingLocation);
			}
		}
		// Derived from the running service rather than from a stored flag.
		enabled = isMobilityServiceRunning(applicationContext);

		final Date parkTimeEnd = daoHub.readParkTimeEnd(applicationContext);
		if (parkTimeEnd != null) {
			setParkTimeEnd(applicationContext, parkTimeEnd);
		}

		final boolean parkTimeEndedUserInformed = daoHub.readParkTimeEndedUserInformed(applicationContext);
		setParkTimeEndedUserInformed(applicationContext, parkTimeEndedUserInformed);

		final boolean parkTimeEndActive = daoHub.readParkTimeEndActive(applicationContext);
		// Passing false keeps the informed flag restored just above and leaves existing
		// notifications in place.
		setParkTimeEndActive(applicationContext, parkTimeEndActive, false);

		// Storage holds the inverse, a "hibernate" flag.
		setEnabledByUser(applicationContext, !daoHub.readHibernateEnabledByUser(applicationContext));

		// Fire for initializing
		onSensorAvailabilityChanged(applicationContext);
	}

	private boolean isMobilityServiceRunning(final Context applicationContext) {
		final ActivityManager manager = (ActivityManager) applicationContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE places no limit on how many running services are listed.
		for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MobilityService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creation and state restore happen on the first call only; the context given to later calls
	 * is not used.
	 */
	public static ServiceHub getInstance(final Context applicationContext) {
		if (instance == null) {
			instance = new ServiceHub();
			instance.readEnabledState(applicationContext);
		}
		return instance;
	}

	// ------------------------------------------------------------------------------
	// INCOMING EVENTS FROM FENRONOR
	// ------------------------------------------------------------------------------

	public void updateParkingEvent(final Context applicationContext, final ParkingLocation newParkingLocation) {
		log.info("Incoming location: " + newParkingLocation);
		if (!isEnabled()) {
			log.info("ServiceHub is disabled and cannot process ACTION_PARKING");
			return;
		}

		// Compare start dates to prevent updates by "old" locations
		final ParkingLocation currentLocation = getParkingLocation();
		// An equal start date is accepted, so only strictly older events are ignored. Any event is
		// accepted while no parking location is held.
		if (currentLocation == null || !newParkingLocation.getStartedAt().before(currentLocation.getStartedAt())) {
			// Cleared even when the reported position turns out to be invalid below.
			setDeparted(applicationContext, false);

			// Coordinates of -500 and below mark an invalid position
			if (newParkingLocation.getLatitude() <= -500 || newParkingLocation.getLongitude() <= -500) {
				// An invalid position only clears state if nothing is held yet; otherwise the
				// current location stays.
				if (this.parkingLocation == null) {
					log.info("ACTION_PARKING without position");
					isParking = false;
					this.parkingLocation = null;
					routing.stopService();
				} else {
					log.info("Mobility Service has reported empty parking event. Keeping old position.");
				}
			} else {
				this.parkingLocation = newParkingLocation;
				isParking = true;

				// A null id means the location has not been stored yet. It is merged into any
				// stored location within the radius below, so that place is reused instead of a
				// near-duplicate being added.
				if (newParkingLocation.getId() == null) {
					final Location loc = new Location("");
					loc.setLatitude(newParkingLocation.getLatitude());
					loc.setLongitude(newParkingLocation.getLongitude());

					// Radius in metres.
					final float MINIMUM_DISTANCE_FOR_CLOSEST_PARKING_LOCATION = 20;

					final ParkingLocation closestExisting = dao.getClosestWithin(applicationContext, loc, MINIMUM_DISTANCE_FOR_CLOSEST_PARKING_LOCATION);
					if (closestExisting == null) {
						newParkingLocation.setCountUse(1L);
						newParkingLocation.setFirstUse(newParkingLocation.getStartedAt());
						final long id = dao.create(applicationContext, newParkingLocation);
						// Re-read so the held object carries the id assigned by create, not the
						// unsaved input.
						this.parkingLocation = dao.get(applicationContext, id);
						log.info("New parking location is more than " + MINIMUM_DISTANCE_FOR_CLOSEST_PARKING_LOCATION + "m away. Accepted as new location!");

						dao.prune(applicationContext, LOCATION_HISTORIE_SIZE_MAX);
					} else {
						this.parkingLocation = closestExisting;
						// Must run before setStartedAt below, or the fallback would take the new
						// event time instead of the old one.
						if (this.parkingLocation.getFirstUse() == null) {
							// Set first use if missing
							this.parkingLocation.setFirstUse(this.parkingLocation.getStartedAt());
						}
						this.parkingLocation.setStartedAt(newParkingLocation.getStartedAt());
						this.parkingLocation.setCountUse(this.parkingLocation.getCountUse() + 1L);
						dao.update(applicationContext, this.parkingLocation);

						// Used only for the log message.
						final float distance = loc.distanceTo(closestExisting.getLocation());
						log.info("New parking location (" + newParkingLocation + ") is within " + MINIMUM_DISTANCE_FOR_CLOSEST_PARKING_LOCATION + "m"
								+ " (=" + distance + "m) of older position (" + closestExisting + "). Using old one instead!");
					}
				} else {
					// Stored location given directly: only the usage count is raised. startedAt is
					// taken as given.
					if (this.parkingLocation.getFirstUse() == null) {
						// Set first use if missing
						this.parkingLocation.setFirstUse(this.parkingLocation.getStartedAt());
					}
					this.parkingLocation.setCountUse(this.parkingLocation.getCountUse() + 1L);
					dao.update(applicationContext, this.parkingLocation);
				}

				// Persisted so readEnabledState can reload this location after a restart.
				daoHub.writeActiveParkingId(applicationContext.getApplicationContext(), this.parkingLocation.getId());

				log.info("Stored Parking Location: " + this.parkingLocation);
				// Reset current location upon new parking location
				if (this.currentLocation != null) {
					this.currentLocation.setDistance(null);
					this.currentLocation.setDuration(null);
				}
				log.info("About to broadcast: ACTION_PARKING");
				applicationContext.sendBroadcast(new Intent(ACTION_PARKING));
				applicationContext.startService(new Intent(applicationContext, GeocodingService.class));
				routing.startService(applicationContext);
			}
		} else {
			log.info("Mobility Service reported older position (" + newParkingLocation + "). Current positions date is (" + currentLocation + "). Ignoring reported position.");
		}
	}

	/**
	 * Applies a manual correction, but only to the currently held location. id must not be null
	 * while a location is held, or id.equals throws.
	 */
	public void updateParkingLocation(final Context applicationContext, final Long id, final double latitude, final double longitude, final float accuracy) {
		if (!isEnabled()) {
			log.info("ServiceHub is disabled and cannot process position change");
			return;
		}
		synchronized (this) {
			if (parkingLocation == null || !id.equals(parkingLocation.getId())) {
				log.info("Changed parking location is not the current parking location! Abort.");
				return;
			}
			parkingLocation.setLatitude(latitude);
			parkingLocation.setAccuracy(accuracy);
			parkingLocation.setLongitude(longitude);
			// The address belonged to the old coordinates; GeocodingService is started below to
			// resolve the new one.
			parkingLocation.setAddress(null);
			dao.update(applicationContext, parkingLocation);

			// Reset current location
			if (currentLocation != null) {
				currentLocation.setDistance(null);
				currentLocation.setDuration(null);
			}

			log.info("About to broadcast: ACTION_PARK_COORDINATES_CHANGED");
			applicationContext.sendBroadcast(new Intent(ACTION_PARK_COORDINATES_CHANGED));
			applicationContext.startService(new Intent(applicationContext, GeocodingService.class));
			routing.startService(applicationContext);
		}
	}

	/**
	 * Clears the stored active id, so a restart does not reload the location. The departure
	 * location is still held, with isParking false and isDeparted true.
	 */
	public void updateDepartureEvent(final Context applicationContext, final ParkingLocation departureParkingLocation) {
		if (!isEnabled()) {
			log.info("ServiceHub is disabled and cannot process ACTION_DEPARTURE");
			return;
		}
		daoHub.writeActiveParkingId(applicationContext, null);
		this.parkingLocation = departureParkingLocation;

		isParking = false;

		setDeparted(applicationContext, true);

		log.info("About to broadcast: ACTION_DEPARTURE");
		applicationContext.sendBroadcast(new Intent(ACTION_DEPARTURE));

		routing.stopService();
	}

	/**
	 * Unlike the other events, this runs even while disabled. isDeparted is left unchanged.
	 */
	public void updateDismissEvent(final Context applicationContext) {
		daoHub.writeActiveParkingId(applicationContext, null);
		this.parkingLocation = null;

		isParking = false;

		log.info("About to broadcast: ACTION_DISMISS");
		applicationContext.sendBroadcast(new Intent(ACTION_DISMISS));

		routing.stopService();
	}

	/**
	 * Keeps the field and its stored value in step.
	 */
	private void setDeparted(final Context applicationContext, final boolean isDeparted) {
		this.isDeparted = isDeparted;
		daoHub.writeIsDeparted(applicationContext, isDeparted);
	}

	// ---------------

	/**
	 * Method which handles all incoming route updates. It stores the current
	 * location, passes the current traveltime in seconds to the routing and
	 * broadcasts an ACTION_ROUTE intent.
	 *
	 * @param applicationContext
	 * @param currentLocation
	 */
	public void updateRouteEvent(final Context applicationContext, final CurrentLocation currentLocation) {
		if (!isEnabled()) {
			return;
		}

		this.currentLocation = currentLocation;

		if (this.currentLocation != null && currentLocation.getDuration() != null) {
			// Duration arrives in milliseconds and routing takes whole seconds. For example, 90500
			// ms becomes 90 s.
			routing.updateCurrentTraveltime(currentLocation.getDuration() / 1000L);
		}

		// Sent even when currentLocation is null or has no duration.
		applicationContext.sendBroadcast(new Intent(ACTION_ROUTE));
	}

	// ---------------

	/**
	 * Method which takes care of any address-specific information. It is called
	 * whenever the geocoding has set updated information to the current
	 * parking location. Please examine the <code>ACTION_ADDRESS_UPDATED</code>
	 * for further information.
	 *
	 * @param applicationContext
	 */
	public void broadcastAddressUpdated(final Context applicationContext) {
		// Read once so the check and the update use the same object. A null id means it was never
		// stored.
		final ParkingLocation parkingLocationLocal = getParkingLocation();
		if (parkingLocationLocal == null || parkingLocationLocal.getId() == null) {
			log.warn("Parking location of new address has been removed in the meantime");
			return;
		}

		dao.update(applicationContext, parkingLocationLocal);

		applicationContext.sendBroadcast(new Intent(ACTION_ADDRESS_UPDATED));
	}

	public void requestCurrentParkingPositionFromMobilityService(final Context applicationContext) {
		log.debug("Call to requestCurrentParkingPosition is ignored because of bug");
	}

	public ParkingLocation getParkingLocation() {
		return parkingLocation;
	}

	public boolean isParking() {
		return isParking;
	}

	public boolean isDeparted() {
		return isDeparted;
	}

	public Date getParkTimeEnd() {
		return parkTimeEnd;
	}

	public void setParkTimeEnd(final Context applicationContext, final Date parkTimeEnd) {
		this.parkTimeEnd = parkTimeEnd;
		daoHub.writeParkTimeEnd(applicationContext, parkTimeEnd);
	}

	public boolean isParkTimeEndActive() {
		return isParkTimeEndActive;
	}

	public void setParkTimeEndActive(final Context applicationContext, final boolean isParkTimeEndActive) {
		setParkTimeEndActive(applicationContext, isParkTimeEndActive, true);
	}

	/**
	 * resetNisifications is true for changes made by the user, which clear notifications and the
	 * informed flag. Deactivating does not disable the receiver; that is left to
	 * unregisterTimefencingReceiver or stopDetection.
	 */
	private void setParkTimeEndActive(final Context applicationContext, final boolean isParkTimeEndActive, boolean resetNisifications) {
		this.isParkTimeEndActive = isParkTimeEndActive;
		daoHub.writeParkTimeEndActive(applicationContext, isParkTimeEndActive);

		if (resetNisifications) {
			// Clear notifications and reset the informed flag
			TimefencingReceiver.clearAllNotifications(applicationContext);
			setParkTimeEndedUserInformed(applicationContext, false);
		}
		if (isParkTimeEndActive) {
			// Register broadcast receiver
			ServiceUtil.enableComponent(applicationContext.getApplicationContext(), TimefencingReceiver.class);
		} else {
			// Clear pending time fencing notifications
			TimefencingReceiver.clearAllNotifications(applicationContext);
		}
		applicationContext.sendBroadcast(new Intent(ACTION_PARK_TIME_END_CHANGED));
	}

	public void setParkTimeEndedUserInformed(final Context applicationContext, boolean parkTimeEndedUserInformed) {
		this.isParkTimeEndedUserInformed = parkTimeEndedUserInformed;
		daoHub.writeParkTimeEndedUserInformed(applicationContext, parkTimeEndedUserInformed);
	}

	public boolean isParkTimeEndedUserInformed() {
		return isParkTimeEndedUserInformed;
	}

	public void unregisterTimefencingReceiver(final Context applicationContext) {
		ServiceUtil.disableComponent(applicationContext.getApplicationContext(), TimefencingReceiver.class);
	}

	// ---------------

	public CurrentLocation getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Missing high-accuracy sensors always disable detection. Available sensors enable it only if
	 * the user allows it. If the user has disabled detection, nothing changes.
	 */
	public void onSensorAvailabilityChanged(final Context applicationContext) {
		if (TermsOfUse.needsToBeAccepted(applicationContext)) {
			log.info("Sensor settings change has been ignored because Terms of Use have not been agreed to yet!");
			return;
		}

		final boolean highAccuracyDetectionPossible = Sensors.isHighAccuracyDetectionPossible(applicationContext);

		if (highAccuracyDetectionPossible) {
			// User de/activation is ignored if it is not possible to start the service
			if (isEnabledByUser()) {
				setEnabled(applicationContext, true);
			}
		} else {
			setEnabled(applicationContext, false);
		}
	}

	// ---------------

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isEnabledByUser() {
		return this.enabledByUser;
	}

	/**
	 * When enabling, detection only starts if high-accuracy sensors are available; otherwise
	 * enabled stays as it was.
	 */
	public void setEnabledByUser(final Context applicationContext, final boolean enabledByUser) {
		this.enabledByUser = enabledByUser;
		daoHub.writeHibernateEnabledByUser(applicationContext, !enabledByUser);
		if (this.enabledByUser) {
			// Only start again if high accuracy detection is still possible
			if (Sensors.isHighAccuracyDetectionPossible(applicationContext)) {
				setEnabled(applicationContext, true);
			}
		} else {
			// In case the user has set the service to disabled
			setEnabled(applicationContext, false);
		}
	}

	/**
	 * Start or stop runs on every call, even if the flag is unchanged, so each call broadcasts
	 * again.
	 */
	private void setEnabled(final Context applicationContext, final boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			startDetection(applicationContext);
		} else {
			stopDetection(applicationContext);
		}
	}

	// ---------------

	private void stopDetection(final Context applicationContext) {
		final Context appContext = applicationContext.getApplicationContext();
		fenronor.stopDetection(appContext);

		routing.stopService();

		// Disable time fencing receiver and alarm
		ServiceUtil.disableComponent(appContext, TimefencingReceiver.class);
		TimefencingReceiver.stopNextAlarm(appContext);

		// Broadcast event
		appContext.sendBroadcast(new Intent(ACTION_PARK_DETECTION_DISABLED));
	}

	/**
	 * The receiver is enabled before detection starts so no timefencing broadcast is missed.
	 * Routing is not started here; that happens with the next parking event.
	 */
	private void startDetection(final Context applicationContext) {
		log.info("Starting Detection");
		final Context appContext = applicationContext.getApplicationContext();

		ServiceUtil.enableComponent(appContext, TimefencingReceiver.class);

		fenronor.startDetection(appContext);

		// Broadcast event
		appContext.sendBroadcast(new Intent(ACTION_PARK_DETECTION_ENABLED));
	}

}
