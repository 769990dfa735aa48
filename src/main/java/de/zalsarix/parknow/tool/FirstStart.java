package de.zalsarix.parknow.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse ermöglicht die Verwaltung der Informationen zum Start der App
 * in einer bestimmten Version.
 */
public final class FirstStart {

	private FirstStart() {
		throw new AssertionError();
	}

	/**
	 * Die org.slf4j.Logger Instanz für diese Klasse.
	 */
	private static final Logger log = LoggerFactory.getLogger(FirstStart.class);		
	
	/**
	 * Der Key für das Preferences-Objekt, in welchem die Einstellung abgelegt
	 * ist.
	 */
	private static final String KEY_VERSION = "firststart.version";

	/**
	 * Liefert, ob dies der erste Start nach einem Versionswechsel ist, und
	 * speichert den Start der aktuellen Version.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * 
	 * @return <code>true</code>, falls es ein Versionswechsel ist.
	 *         Andernfalls <code>false</code>.
	 */
	public static boolean isFirstStartAfterVersionChange(Context context) {
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty default means no start has been stored yet.
		final String prefStartedVersion = pref.getString(KEY_VERSION,
				"");
		
		String currentVersion;
		try {
			currentVersion = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.error(e.getLocalizedMessage(), e);
			// If the package info is unavailable, this returns false and the start is not stored.
			return false;
		}

		boolean result = !prefStartedVersion.equals(currentVersion);
		log.debug("Is first start after version change? Answer: " + result);
					
		// Every call stores the current version, so a second call in the same version returns
		// false. Calling isFirstStartEver first changes this method's answer: on a fresh install,
		// isFirstStartEver returns true and this method then returns false.
		markStarted(context);
	
		return result;
	}

	/**
	 * Liefert, ob dies der erste Start der Applikation überhaupt ist, und
	 * speichert den Start der aktuellen Version.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * 
	 * @return <code>true</code>, falls noch kein Start gespeichert wurde.
	 *         Andernfalls <code>false</code>.
	 */
	public static boolean isFirstStartEver(Context context) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		final String prefStartedVersion = pref.getString(KEY_VERSION, "");

		// Only an empty stored version counts as a first start.
		boolean result = (prefStartedVersion.length() == 0);
		log.debug("Is first start ever? Answer: " + result);
		
		// Stores the current version, so later calls return false.
		markStarted(context);
		
		return result;
	}

	/**
	 * Speichert, dass diese Applikation gestartet wurde.
	 * @param ctx
	 */
	private static void markStarted(Context ctx){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String currentVersion;
		try {
			currentVersion = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.error(e.getLocalizedMessage(), e);
			return;
		}
		
		final SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_VERSION, currentVersion);
		// commit writes synchronously before the log line.
		edit.commit();

		log.debug("Start of version '" + currentVersion
				+ "' has been stored!");
	}
}
