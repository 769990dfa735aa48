package de.zalsarix.parknow.termsofuse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zalsarix.parknow.R;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse ermöglicht die Verwaltung der Informationen zu den Nutzungsbedingungen.
 */
public final class TermsOfUse {

	/**
	 * Static-only holder. The constructor throws, so even reflective instantiation fails.
	 */
	private TermsOfUse() {
		throw new AssertionError();
	}

	/**
	 * Die org.slf4j.Logger Instanz für diese Klasse.
	 */
	private static final Logger log = LoggerFactory.getLogger(TermsOfUse.class);

	/**
	 * Der Key für das Preferences-Objekt, in welchem die Einstellung abgelegt
	 * ist.
	 */
	private static final String KEY_TERMS_OF_USE_ACCEPTED_DATE = "terms_of_use_accepted.date";

	/**
	 * Der Key für das Preferences-Objekt, in welchem die Einstellung abgelegt
	 * ist.
	 */
	private static final String KEY_TERMS_OF_USE_ACCEPTED_VERSION = "terms_of_use_accepted.version";

	/**
	 * Liefert die Zeit, zu welcher die Nutzungsbedingungen von Nutzer akzeptiert
	 * wurden.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * @return Das Datum, an welchem die Nutzungsbedingungen akzeptiert wurden
	 *         oder <code>null</code>, wenn diese noch nicht akzeptiert wurden.
	 */
	public static Date getDateOfTermsOfUseAccepted(Context context) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		// -1 marks a value that was never stored. Any negative value reads as null, including the
		// -1 written for a null date and any time before the epoch.
		final long dateMS = pref.getLong(KEY_TERMS_OF_USE_ACCEPTED_DATE, -1);

		if (dateMS < 0) {
			return null;
		}

		return new Date(dateMS);
	}

	/**
	 * Liefert die Version der Nutzungsbedingungen, welcher der Nutzer akzeptiert
	 * hat.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * @return Die Versionsnummer der Nutzungsbedingungen oder
	 *         <code>null</code> die Bedingungen noch nicht akzeptiert wurden.
	 */
	public static String getVersionOfTermsOfUseAccepted(Context context) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Returns null if never written, and also if null was written as the version.
		return pref.getString(KEY_TERMS_OF_USE_ACCEPTED_VERSION,
				null);
	}

	/**
	 * Schreibt die Zeit, zu welcher die Nutzungsbedingungen vom Nutzer
	 * akziptiert wurden, in die Applikation Preferences.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * @param acceptedDate
	 *            Das Zeitpunkt stelltt die Zeit dar, wann die
	 *            Nutzungsbedingungen akzeptiert wurden.
	 * @param version
	 *            Die akzeptierte Version der Nutzungsbedingungen.
	 */
	public static void writeTermsOfUseAccepted(Context context,
			Date acceptedDate, String version) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = pref.edit();

		// A null date is stored as -1 so that getDateOfTermsOfUseAccepted returns null for it.
		edit.putLong(KEY_TERMS_OF_USE_ACCEPTED_DATE, acceptedDate == null ? -1L
				: acceptedDate.getTime());
		edit.putString(KEY_TERMS_OF_USE_ACCEPTED_VERSION, version);

		// commit writes synchronously, so a read right after this sees both values.
		edit.commit();

		log.debug("Date (" + acceptedDate
				+ ") of terms of use accepted has been stored");
	}

	/**
	 * Liefert, ob die aktuelle Version der Nutzungsbedingungen noch vom
	 * Nutzer akzeptiert werden muss.
	 * 
	 * @param context
	 *            Der Kontext der App.
	 * 
	 * @return <code>true</code>, falls die aktuelle Version der Nutzungsbedingungen noch nicht akzeptiert wurde.
	 *         Andernfalls <code>false</code>.
	 */
	public static boolean needsToBeAccepted(Context context) {
		// Requires an exact string match with the current version resource. Changing
		// terms_of_use_version forces acceptance again. A null stored version never matches, so
		// the result is true.
		return !context.getString(R.string.terms_of_use_version).equals(
				getVersionOfTermsOfUseAccepted(context));
	}
}
