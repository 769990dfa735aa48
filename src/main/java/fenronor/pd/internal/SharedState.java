/*
 * Runs one location check at a time in a process-wide singleton. start clears all per-check
 * fields, works out the alarm period and calls refresh, which arms an alarm and then either
 * accepts a fresh, accurate last-known location or registers location listeners. Listener
 * callbacks and refresh both go through attemptFix, which reads last-known locations from two
 * providers, picks one and passes it to acceptFix for the freshness and accuracy checks. After an
 * acceptance, or repeated timeouts that follow an earlier acceptance, listening stops and the
 * listener path restarts the service with a result bundle. context, alarmManager, mlocMan and
 * requester must be set before start is called.
 */
package fenronor.pd.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.StartServiceSource;
import fenronor.positioning.internal.ServiceAlarmScheduler;
import fenronor.positioning.internal.AppLogger;
import fenronor.positioning.internal.Constants;
import fenronor.positioning.internal.LocationProviderManager;
import fenronor.positioning.internal.MobilityServiceLauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Shared state of the location check
 */
public final class SharedState {
	/** Singleton */
	private static SharedState instance;
	/**
	 * Mixed into every character that decode produces; each output position multiplies it by its
	 * own index, so no two positions use the same mask.
	 */
	private static long xorKey = -7312240919947382373L;
	private static char[] leftBuf;
	/**
	 * Guards attemptFix when it is called from the listener callbacks.
	 */
	public static Object lock;

	static {
		// The character table is built once, when the class loads. An unsupported charset is
		// rethrown as an initializer error, so the class fails to load rather than leaving the
		// table null.
		try {
			char[] chars = new char[686];
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 686);
			leftBuf = chars;
			lock = new Object();
		} catch (UnsupportedEncodingException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Location lastLocation;
	public LocationProviderManager requester;
	public Context context;
	public State state = new State();

	/** Provider name of the current check */
	public String provider = "";

	/**
	 * Tuning values: fixTimeoutSeconds bounds how long listening may go without an accepted fix,
	 * maxAccuracy is in metres, minMoveMeters sets the movement threshold for state.waiting, and
	 * freshnessSeconds is the greatest age of a fix that acceptFix allows.
	 */
	private int fixTimeoutSeconds = 15;
	private int maxAccuracy = 50;
	private int minMoveMeters = 5;
	private int fastPeriodSeconds = 120;
	private int slowPeriodSeconds = 60;
	private int spareValue = 0;
	private int idleSeconds = 60;
	private int freshnessSeconds = 1;
	private int spareCount = 1;
	private int spareInterval = 60;
	/**
	 * Indexed by listeningLevel. Field initializers run in order, so this reads 120 and 60 here,
	 * and start copies the same values in again.
	 */
	private int[] periodSeconds = {fastPeriodSeconds, slowPeriodSeconds};
	/**
	 * Indexed by foregroundLevel. targetPeriod is offsetSeconds[foregroundLevel] +
	 * periodSeconds[listeningLevel]; with the defaults that gives 120, 60, 180 or 120 seconds.
	 */
	private int[] offsetSeconds = {0, idleSeconds};

	/**
	 * The last fix that acceptFix accepted. The next accepted fix is measured against it to set
	 * state.waiting.
	 */
	private Location previousFix = null;

	/** True while a check is active */
	public boolean mActive = false;
	/** Time of the last attempt to start listening */
	private long mLastAttemptMillis = 0;

	/** Index into offsetSeconds */
	private int foregroundLevel = 0;
	/** Index into periodSeconds */
	private int listeningLevel = 0;

	/** The accepted location while the primary provider is checked */
	public Location primaryFix = null;
	/** The first accepted location */
	public Location acceptedFix = null;
	/**
	 * Set only when the first fix of a check is accepted. A value above zero is what allows
	 * attemptFix to give up after repeated timeouts.
	 */
	private long acceptedTimeMillis = 0;
	private boolean hasAccepted = false;
	public Location firstSeenFix = null;
	public Location lastSeenFix = null;
	/** True when two updates of the primary listener arrived less than 3 seconds apart */
	boolean recentFix = false;

	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	private LocationListener secondaryListener = null;
	private LocationListener primaryListener = null;

	/** A manager to locations providers */
	public LocationManager mlocMan = null;
	public String statusText = "";

	/** Value of primary provider to be accepted */
	private double pendingValue = 0;
	/** Value of primary provider */
	public double primaryValue = 0;
	/** Time the idle mode was entered */
	public long lastCheckMillis = 0;
	/** Time of entry to Active state */
	public long startMillis = 0;

	public long wakeMillis = 0;

	/**
	 * Set by start, and by setListening(false) while a check is active.
	 */
	public boolean pendingReset = false;

	private long lastRequestMillis = 0;
	/**
	 * Updated by the primary listener on every update, using elapsedRealtime, so it must only be
	 * compared with that clock.
	 */
	public long lastProbeMillis = 0;

	/**
	 * Alarm delay in seconds. refresh uses it, and updatePeriod recomputes it whenever a level
	 * changes.
	 */
	private int targetPeriod = 0;

	/** Flag to indicate that listening is active */
	public boolean listening = false;

	public boolean started = false;
	/**
	 * Counts listener-path timeouts since the last accepted fix. acceptFix sets it back to zero.
	 */
	public int failureCount = 0;
	public AlarmManager alarmManager = null;
	/**
	 * Candidate fix that loadLastKnownLocation sets and acceptFix tests. It may be null when no
	 * enabled provider has a last-known location.
	 */
	public Location bestFix;

	/**
	 * Per-check flags. start replaces this object, so anyone holding a reference to an older State
	 * stops seeing updates.
	 */
	public final class State {
		public Location fix = null;
		public boolean stale = false;
		public boolean waiting = false;
		public boolean notified = false;

		public State() {
			fix = null;
			stale = false;
			waiting = false;
		}
	}

	private SharedState() {
		foregroundLevel = 0;
		listeningLevel = 0;
		recentFix = false;
		bestFix = null;
		// Both listeners ignore the Location they are given. attemptFix(false) reads the
		// providers' last-known locations again, so an update only acts as a trigger.
		primaryListener = new LocationListener() {
			@Override
			public final void onLocationChanged(Location location) {
				// Two updates less than 3000 ms apart set recentFix. Right after start,
				// lastProbeMillis is 0, so the gap equals the time since boot and the flag
				// normally stays false.
				if (SystemClock.elapsedRealtime() - lastProbeMillis < 3000L)
					recentFix = true;
				else
					recentFix = false;
				lastProbeMillis = SystemClock.elapsedRealtime();
				// Holding lock keeps a callback's attemptFix from running at the same time as
				// another callback's.
				synchronized (lock) {
					attemptFix(false);
				}
			}

			@Override
			public final void onProviderDisabled(String s) {}

			@Override
			public final void onProviderEnabled(String s) {}

			@Override
			public final void onStatusChanged(String s, int i, Bundle bundle) {}
		};
		secondaryListener = new LocationListener() {
			@Override
			public final void onLocationChanged(Location location) {
				synchronized (lock) {
					attemptFix(false);
				}
			}

			@Override
			public final void onProviderDisabled(String s) {}

			@Override
			public final void onProviderEnabled(String s) {}

			@Override
			public final void onStatusChanged(String s, int i, Bundle bundle) {}
		};
	}

	/**
	 * string names the provider of this check. isForeground and isIdle pick the entries in the
	 * period tables, and isIdle also marks the check as started and records the wake time.
	 */
	public final void start(String string, boolean isForeground, boolean isIdle) {
		this.state = new State();

		if (string.equalsIgnoreCase(Constants.PRIMARY_PROVIDER))
			primaryFix = null;
		previousFix = null;
		// The check is inactive while the levels are set below, so updatePeriod only recomputes
		// targetPeriod and does not move any alarm.
		setActive(false);
		bestFix = null;
		lastLocation = null;
		acceptedFix = null;
		firstSeenFix = null;
		recentFix = false;
		gpsEnabled = false;
		networkEnabled = false;
		lastCheckMillis = 0;
		startMillis = 0;
		lastRequestMillis = 0;
		lastProbeMillis = 0;
		targetPeriod = 0;
		failureCount = 0;
		acceptedTimeMillis = 0;
		pendingReset = true;
		if (this.state != null) {
			this.state.fix = null;
			this.state.stale = false;
			this.state.waiting = false;
			this.state.notified = false;
		}

		setForeground(isForeground);
		setListening(isIdle);
		started = false;
		if (isIdle) {
			wakeMillis = System.currentTimeMillis();
			started = true;
			MobilityService.notifyIdleStart();
		}
		// Puts the period tables back to their configured values before the final targetPeriod is
		// taken from them.
		offsetSeconds[0] = 0;
		offsetSeconds[1] = idleSeconds;
		periodSeconds[0] = fastPeriodSeconds;
		periodSeconds[1] = slowPeriodSeconds;
		provider = string;
		startMillis = System.currentTimeMillis();
		targetPeriod = offsetSeconds[foregroundLevel] + periodSeconds[listeningLevel];
		// The check must be active before refresh, because updatePeriod and the alarm logic only
		// act while mActive is true.
		setActive(true);

		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u8f66', 19, 13).intern());
		MobilityService.setLocationCheckActive(true);
		MobilityService.setLocationCheckProvider(string);
		refresh();
	}

	/**
	 * Does nothing if no check is active. Otherwise it cancels the alarm with a delay of 0,
	 * removes both listeners and clears the service's check flags.
	 */
	public final void stop() {
		if (!mActive)
			return;
		scheduleAlarm(0);
		stopListening();
		setActive(false);
		MobilityService.setLocationCheckActive(false);
		MobilityService.setLocationCheckProvider("");
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\ue8e1', 18, 32).intern());
	}

	/**
	 * Created lazily on the first call; every later call returns the same object.
	 */
	public static SharedState getInstance() {
		if (instance == null) {
			instance = new SharedState();
		}
		return instance;
	}

	/**
	 * Refresh the Location Check
	 *
	 * @return true when a location was accepted, false when listening for
	 *         location updates was started instead.
	 */
	public final boolean refresh() {
		// The alarm is armed before any fix attempt, so the check wakes up again even if no
		// location arrives.
		scheduleAlarm(targetPeriod);
		lastRequestMillis = System.currentTimeMillis();
		setActive(true);
		// attemptFix(true) first tries the current bestFix and then a fresh read of the last-known
		// locations. Listening starts only if both are rejected.
		if (!attemptFix(true)) {
			startListening();
			return false;
		}
		return true;
	}

	/**
	 * Accepts the best known location when it is fresh and accurate enough
	 *
	 * @return true when the location was accepted
	 */
	public final boolean acceptFix() {
		// Example: with freshnessSeconds = 1 and maxAccuracy = 50, a fix 800 ms old with 30 m
		// accuracy passes, while a fix 2 s old or one with 60 m accuracy fails.
		if (bestFix != null && bestFix.getTime() >= System.currentTimeMillis() - freshnessSeconds * 1000
				&& bestFix.getAccuracy() <= maxAccuracy) {
			// Only the first accepted fix of a check is kept here; the full log entry is written
			// only that first time.
			if (acceptedFix == null) {
				acceptedFix = bestFix;
				acceptedTimeMillis = System.currentTimeMillis();
				hasAccepted = true;
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 25, 50).intern(), decode('\0', 3, 75).intern(),
						Double.valueOf(acceptedFix.getLatitude()), decode('\u731f', 4, 78).intern(), Double.valueOf(acceptedFix.getLongitude()),
						decode('\u7256', 8, 82).intern(), Float.valueOf(acceptedFix.getAccuracy()), decode('\0', 15, 90).intern(),
						Long.valueOf((System.currentTimeMillis() - acceptedFix.getTime()) / 1000L));
				String s = acceptedFix.getProvider();
				if (s == null)
					s = decode('\0', 4, 105).intern();
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode('\u9c91', 11, 109).intern(), decode('\ua36a', 3, 120).intern(),
						Double.valueOf(acceptedFix.getLatitude()), decode('\0', 4, 123).intern(), Double.valueOf(acceptedFix.getLongitude()),
						decode('\u9a3f', 8, 127).intern(), Float.valueOf(acceptedFix.getAccuracy()), decode('\u7b1f', 4, 135).intern(),
						Long.valueOf(acceptedFix.getTime()), decode('\0', 9, 139).intern(), Integer.valueOf(2),
						decode('\u33a3', 16, 148).intern(), s, decode('\ueae9', 7, 164).intern(), decode('\0', 4, 171).intern(),
						decode('\0', 15, 175).intern(), Integer.valueOf(1), decode('\0', 13, 190).intern(), Integer.valueOf(0));
			}
			// state.waiting becomes true only when this fix is more than 5 m from the last
			// accepted one; the first accepted fix always leaves it false.
			if ((previousFix != null) && (bestFix.distanceTo(previousFix) > minMoveMeters)) {
				state.waiting = true;
			} else {
				state.waiting = false;
			}
			previousFix = bestFix;
			if (firstSeenFix == null)
				firstSeenFix = bestFix;
			if (lastSeenFix == null)
				lastSeenFix = bestFix;
			lastLocation = bestFix;
			// For the primary provider, the value given earlier through setPendingValue is stored
			// next to the fix.
			if (provider.equalsIgnoreCase(Constants.PRIMARY_PROVIDER)) {
				primaryFix = bestFix;
				primaryValue = pendingValue;
			}
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u0b69', 20, 203).intern(), decode('\0', 8, 223).intern(),
					decode('\0', 4, 231).intern(), decode('\0', 3, 75).intern(), Double.valueOf(bestFix.getLatitude()),
					decode('\0', 9, 235).intern(), Double.valueOf(bestFix.getLongitude()), decode('\u7256', 8, 82).intern(),
					Float.valueOf(bestFix.getAccuracy()), decode('\0', 15, 90).intern(),
					Long.valueOf(System.currentTimeMillis() - bestFix.getTime()));
			failureCount = 0;
			return true;
		}
		// A rejected fix is still logged; a different entry is written when there was no candidate
		// at all.
		if (bestFix != null)
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u0b69', 20, 203).intern(), decode('\0', 8, 223).intern(),
					decode('\u16d2', 5, 244).intern(), decode('\0', 3, 75).intern(), Double.valueOf(bestFix.getLatitude()),
					decode('\0', 9, 235).intern(), Double.valueOf(bestFix.getLongitude()), decode('\u7256', 8, 82).intern(),
					Float.valueOf(bestFix.getAccuracy()), decode('\0', 15, 90).intern(),
					Long.valueOf(System.currentTimeMillis() - bestFix.getTime()));
		else
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u0b69', 20, 203).intern(), decode('\0', 8, 223).intern(),
					decode('\u16d2', 5, 244).intern(), decode('\u0533', 20, 249).intern());
		return false;
	}

	public final boolean isForeground() {
		return foregroundLevel == 1;
	}

	public final boolean isIdle() {
		return listeningLevel == 1;
	}

	public final Location getAcceptedFix() {
		return acceptedFix;
	}

	public final boolean getGotRecentUpdate() {
		return recentFix;
	}

	/**
	 * Does nothing when the level is unchanged; otherwise it switches the offset entry and moves
	 * the pending alarm.
	 */
	public final void setForeground(boolean foreground) {
		if (foregroundLevel == (foreground ? 1 : 0))
			return;
		foregroundLevel = foreground ? 1 : 0;
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 11, 269).intern(), decode('\udc7b', 8, 280).intern(),
				Boolean.valueOf(foreground));
		updatePeriod();
	}

	/**
	 * Entering the listening level records lastCheckMillis. Leaving it clears that time and,
	 * during an active check, sets pendingReset.
	 */
	public final void setListening(boolean flag) {
		if (listeningLevel == (flag ? 1 : 0))
			return;

		this.listeningLevel = flag ? 1 : 0;
		if (flag) {
			lastCheckMillis = System.currentTimeMillis();
		} else {
			lastCheckMillis = 0;
			if (mActive)
				pendingReset = true;
		}

		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u83b5', 10, 288).intern(), decode('\ub19b', 9, 298).intern(),
				Boolean.valueOf(flag));
		updatePeriod();
	}

	/** Reschedules the pending alarm by the change of the target period */
	private void updatePeriod() {
		// Example: levels 0 and 0 give 0 + 120 = 120 s. Switching listening on gives 0 + 60 = 60,
		// so delta is -60. If the alarm is 90 s away it moves to 30 s; if it is 40 s away, the
		// shortened time has passed and it fires after 1 s.
		long now = System.currentTimeMillis();
		int previousPeriod = targetPeriod;
		targetPeriod = offsetSeconds[foregroundLevel] + periodSeconds[listeningLevel];
		// targetPeriod is always updated, but the alarm is only moved while a check is active.
		if (!mActive)
			return;
		int delta = targetPeriod - previousPeriod;
		long nextAlarm = MobilityService.getNextAlarmTime();
		int delaySeconds;
		if (delta > 0) {
			// A longer period pushes the existing alarm later by the difference instead of
			// restarting the full period from now.
			delaySeconds = (int) (nextAlarm - now) / 1000 + delta;
		} else {
			int shortening = -delta;
			if (nextAlarm - shortening * 1000 <= now)
				delaySeconds = 1;
			else
				delaySeconds = (int) (nextAlarm - now) / 1000 - shortening;
		}
		scheduleAlarm(delaySeconds);
	}

	/** Sets the check alarm to fire after the given seconds, or cancels it for 0 */
	private void scheduleAlarm(int seconds) {
		// A delay of 0 cancels the alarm, but the service is still given now as its next alarm
		// time.
		long now = System.currentTimeMillis();
		long triggerAt = now + seconds * 1000;
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 15, 307).intern(), decode('\0', 10, 322).intern(),
				Long.valueOf(triggerAt), decode('\ua7a3', 16, 332).intern(), Long.valueOf(triggerAt - now));
		int type = ServiceAlarmScheduler.getDeviceFlag(context);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(decode('\ub8ff', 7, 348).intern(), 1234568);
		intent.putExtra(decode('\0', 8, 355).intern(), provider);
		// The same request code and intent are used for both set and cancel, so cancel matches the
		// PendingIntent that set created. 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, which
		// replaces the extras of an existing intent.
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 1234568, intent, 134217728);
		if (seconds != 0) {
			alarmManager.set(type, triggerAt, pendingintent);
		} else {
			alarmManager.cancel(pendingintent);
		}
		MobilityService.setNextAlarmTime(triggerAt);
	}

	private void startListening() {
		// Recorded even when already listening, so each call restarts the fixTimeoutSeconds window
		// that attemptFix measures.
		mLastAttemptMillis = System.currentTimeMillis();
		if (listening)
			return;
		if (MobilityService.usePrimaryProvider()) {
			LocationProviderManager locationprovidermanager = requester;
			final LocationListener locationlistener = primaryListener;
			// Registration runs through requester, and runAndAwait blocks until it has run.
			// Updates are requested with no minimum time or distance.
			locationprovidermanager.runAndAwait(new FutureTask<>(new Callable<Void>() {
				@Override
				public Void call() {
					mlocMan.requestLocationUpdates(decode('\u687e', 3, 628).intern(), 0L, 0.0F, locationlistener);
					return null;
				}
			}));
		}

		if (MobilityService.useSecondaryProvider()) {
			LocationProviderManager locationprovidermanager1 = requester;
			final LocationListener locationlistener1 = primaryListener;
			locationprovidermanager1.runAndAwait(new FutureTask<>(new Callable<Void>() {
				@Override
				public Void call() {
					mlocMan.requestLocationUpdates(decode('\0', 7, 631).intern(), 0L, 0.0F, locationlistener1);
					return null;
				}
			}));
		}
		listening = true;
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 15, 363).intern(), decode('\0', 26, 378).intern(),
				Boolean.valueOf(MobilityService.usePrimaryProvider()), decode('\0', 30, 404).intern(),
				Boolean.valueOf(MobilityService.useSecondaryProvider()));
	}

	/**
	 * Both listeners are removed whenever listening is true, whichever providers were in use.
	 */
	private void stopListening() {
		if (listening) {
			LocationProviderManager locationprovidermanager = requester;
			final LocationListener locationlistener = primaryListener;
			locationprovidermanager.runAndAwait(new FutureTask<>(new Callable<Void>() {
				@Override
				public Void call() {
					mlocMan.removeUpdates(locationlistener);
					return null;
				}
			}));
			LocationProviderManager locationprovidermanager1 = requester;
			final LocationListener locationlistener1 = secondaryListener;
			locationprovidermanager1.runAndAwait(new FutureTask<>(new Callable<Void>() {
				@Override
				public Void call() {
					mlocMan.removeUpdates(locationlistener1);
					return null;
				}
			}));
			listening = false;
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 14, 434).intern());
		}
	}

	/**
	 * flag is true when called from refresh and false when called from a listener. Only the
	 * listener path counts timeouts and restarts the service.
	 */
	final boolean attemptFix(boolean flag) {
		long l = System.currentTimeMillis();
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u56c0', 17, 448).intern(), decode('\u58c3', 9, 465).intern(),
				flag ? decode('\0', 5, 474).intern() : decode('\u5870', 18, 479).intern());
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode('\0', 62, 497).intern());
		boolean flag1;
		if (flag) {
			flag1 = acceptFix();
		} else {
			flag1 = false;
		}
		// A rejected or skipped fix is followed by a fresh read of the last-known locations, which
		// are then tested again.
		if (!flag1) {
			loadLastKnownLocation();
			flag1 = acceptFix();
		}
		Bundle bundle = new Bundle();
		boolean requestRemote;

		if (!flag1) {
			// Integer seconds: 15.9 s elapsed counts as 15, which is not above 15, so a timeout
			// needs at least 16 full seconds since listening started.
			if (!flag && (l - mLastAttemptMillis) / 1000L > fixTimeoutSeconds) {
				failureCount++;
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u56c0', 17, 448).intern(), decode('\0', 22, 586).intern(),
						Integer.valueOf(failureCount));
				// The check gives up only after a fix was accepted earlier in it and more than two
				// timeouts, so the third timeout is the first that ends it. Otherwise it just
				// re-arms the alarm.
				if (failureCount > 2 && acceptedTimeMillis > 0) {
					state.notified = true;
					bundle.putString(decode('\ue12a', 10, 559).intern(), decode('\u2b63', 7, 608).intern());
					stopListening();
					requestRemote = true;
				} else {
					scheduleAlarm(targetPeriod);
					requestRemote = false;
				}
			} else {
				requestRemote = false;
			}
		} else {
			// When a fix is accepted, listening stops on both paths, but only the listener path
			// restarts the service.
			bundle.putString(decode('\ue12a', 10, 559).intern(), decode('\0', 17, 569).intern());
			stopListening();
			requestRemote = true;
		}
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u56c0', 17, 448).intern(), decode('\ubfa2', 13, 615).intern(),
				Boolean.valueOf(requestRemote));
		if (requestRemote && !flag)
			MobilityServiceLauncher.start(context, StartServiceSource.LOCATION_CHECK, bundle);

		return flag1;
	}

	/**
	 * Each provider is read only if it is enabled; an exception from a provider is treated as
	 * having no location.
	 */
	private void loadLastKnownLocation() {
		gpsEnabled = mlocMan.isProviderEnabled(decode('\u687e', 3, 628).intern());
		networkEnabled = mlocMan.isProviderEnabled(decode('\0', 7, 631).intern());

		Location gpsLocation = null;
		if (gpsEnabled) {
			try {
				gpsLocation = mlocMan.getLastKnownLocation(decode('\u687e', 3, 628).intern());
			} catch (Exception exception) {
				gpsLocation = null;
			}
		}
		Location networkLocation = null;
		if (networkEnabled) {
			try {
				networkLocation = mlocMan.getLastKnownLocation(decode('\0', 7, 631).intern());
			} catch (Exception exception) {
				networkLocation = null;
			}
		}
		Location location = null;
		if (gpsLocation != null)
			location = gpsLocation;
		if (networkLocation != null && gpsLocation == null)
			location = networkLocation;

		// If both exist, the second provider's fix replaces the first only when it is more
		// accurate. Example: accuracies 10 and 20 m with the second fix 15 s older gives a gain of
		// 10 and an age gap of 15; 10 < 15, so it wins. At only 5 s older the first fix is kept.
		// Equal times also keep the first.
		if (networkLocation != null && gpsLocation != null) {
			double accuracyDelta = Math.abs(networkLocation.getAccuracy() - gpsLocation.getAccuracy());
			int ageDelta = Math.abs((int) (networkLocation.getTime() - gpsLocation.getTime()) / 1000);
			// The network location wins when it is more accurate and either newer
			// or older by fewer seconds than its accuracy gain
			if (networkLocation.getAccuracy() < gpsLocation.getAccuracy()) {
				if (networkLocation.getTime() > gpsLocation.getTime()) {
					location = networkLocation;
				} else if (networkLocation.getTime() < gpsLocation.getTime() && accuracyDelta < ageDelta) {
					location = networkLocation;
				}
			}
		}
		// Replaced even when it is null, so acceptFix never reuses a candidate from an earlier
		// read.
		bestFix = location;

		if (bestFix != null)
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u43e6', 24, 638).intern(), decode('\0', 3, 75).intern(),
					Double.valueOf(bestFix.getLatitude()), decode('\u731f', 4, 78).intern(), Double.valueOf(bestFix.getLongitude()),
					decode('\u7256', 8, 82).intern(), Float.valueOf(bestFix.getAccuracy()), decode('\0', 15, 90).intern(),
					Long.valueOf((System.currentTimeMillis() - bestFix.getTime()) / 1000L));
	}

	public final String getProvider() {
		return provider;
	}

	public final boolean isActive() {
		return mActive;
	}

	private void setActive(boolean flag) {
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\udc8c', 24, 662).intern(), Boolean.valueOf(flag));
		mActive = flag;
	}

	public final long getStartMillis() {
		return startMillis;
	}

	public final boolean getStarted() {
		return started;
	}

	public final Location getLastSeenFix() {
		return lastSeenFix;
	}

	public final void setLastSeenFix(Location location) {
		this.lastSeenFix = location;
	}

	public final Location getFirstSeenFix() {
		return firstSeenFix;
	}

	public final void setFirstSeenFix(Location location) {
		this.firstSeenFix = location;
	}

	public final Location getPrimaryFix() {
		return primaryFix;
	}

	public final Location getLastLocation() {
		return lastLocation;
	}

	public final int getFailureCount() {
		return failureCount;
	}

	public final long getAcceptedTimeMillis() {
		return acceptedTimeMillis;
	}

	public final String getStatusText() {
		return statusText;
	}

	public final void setStatusText(String text) {
		this.statusText = text;
	}

	public final long getWakeMillis() {
		return wakeMillis;
	}

	public final boolean getPendingReset() {
		return pendingReset;
	}

	public final double getPrimaryValue() {
		return primaryValue;
	}

	/**
	 * Stored with the next primary-provider fix that acceptFix accepts, where it becomes
	 * primaryValue.
	 */
	public final void setPendingValue(double d) {
		pendingValue = d;
	}

	/** Decodes a string from the encoded character table */
	public static String decode(char key, int size, int offset) {
		// Reads size entries from offset, so offset + size must not exceed the 686-entry table;
		// for example, decode(k, 3, 75) reads entries 75 to 77. Each character is the table entry
		// XORed with i times xorKey and with key, cut down to 16 bits.
		char[] chars = new char[size];
		for (int i = 0; i < size; i++) {
			chars[i] = (char) (int) (leftBuf[offset + i] ^ i * xorKey ^ key);
		}
		return new String(chars);
	}
}
