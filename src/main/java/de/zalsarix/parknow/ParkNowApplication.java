package de.zalsarix.parknow;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.zalsarix.parknow.persistence.DatabaseHelper;
import de.zalsarix.parknow.tool.LoggingUncaughtExceptionHandler;
import de.zalsarix.parknow.vending.billing.GetBytes;

/**
 * The application object: holds the one database helper and the analytics tracker of the process.
 */
public class ParkNowApplication extends Application {

	/**
	 * The application's part of the billing public key. Its bytes are not part of the sources (as
	 * Billing's prefix and postfix are empty), so it holds none.
	 */
	public static GetBytes key = new GetBytes() {
		@Override
		public byte[] getBytes() {
			return new byte[0];
		}
	};

	private static ParkNowApplication instance;

	private DatabaseHelper db;

	private Tracker tracker;

	/**
	 * Set in onCreate, so it is null before the application has been created.
	 */
	public static ParkNowApplication getInstance() {
		return instance;
	}

	/**
	 * The helper belongs to the application object, so every caller of the process shares one.
	 */
	public static DatabaseHelper getDb(Context context) {
		final ParkNowApplication application = (ParkNowApplication) context.getApplicationContext();
		synchronized (application) {
			if (application.db == null) {
				application.db = new DatabaseHelper(application);
			}
			return application.db;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Installed once: the handler logs and then hands on to the handler it replaced.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof LoggingUncaughtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new LoggingUncaughtExceptionHandler());
		}
	}

	/**
	 * The tracker configured by R.xml.global_tracker, created on first use.
	 */
	public synchronized Tracker getDefaultGoogleAnalyticsTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
}
