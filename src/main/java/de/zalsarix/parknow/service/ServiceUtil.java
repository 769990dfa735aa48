package de.zalsarix.parknow.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper methods to enable and disable app components.
 */
public final class ServiceUtil {

	/**
	 * Throwing also blocks instantiation through reflection.
	 */
	private ServiceUtil() {
		// The class ServiceUtil is supposed to be used statically. It's not instantiated anywhere
		throw new AssertionError();
	}

	/**
	 * Disables the given component without killing the app.
	 */
	public static void disableComponent(final Context applicationContext, final Class<?> classObj) {
		// DONT_KILL_APP keeps the process alive. The enabled setting persists across restarts
		// until changed again.
		applicationContext
				.getPackageManager()
				.setComponentEnabledSetting(new ComponentName(applicationContext, classObj), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Enables the given component without killing the app.
	 */
	public static void enableComponent(final Context applicationContext, final Class<?> classObj) {
		applicationContext
				.getPackageManager()
				.setComponentEnabledSetting(new ComponentName(applicationContext, classObj), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

}
