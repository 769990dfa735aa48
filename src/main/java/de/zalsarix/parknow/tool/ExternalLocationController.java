/*
 * Extracts a position from an incoming URI and stores it as the current parking event through
 * ServiceHub. getLocation picks one of three parsers by scheme: http(s), google.navigation or geo.
 * Each parser starts from a fresh ParkingLocation, cuts a "lat,lon" pair out of the URI and parses
 * it with the shared US-locale NumberFormat; only then does it call updateParkingEvent. Only the
 * http(s) parser also reads a note and a park end time. A return of false means nothing was
 * stored.
 */
package de.zalsarix.parknow.tool;

import android.net.Uri;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extrahiert Orts-informationen aus URIs im Web- oder Geo-Format.
 */
public class ExternalLocationController {

	private final ParkNowActivity activity;
	private final Logger log = LoggerFactory.getLogger(ExternalLocationController.class);
	/**
	 * Locale.US makes '.' the decimal separator whatever the device locale is. parse reads from
	 * the start and stops at the first unusable character, so "6.76(parkplatz)" yields 6.76.
	 */
	private final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

	public ExternalLocationController(ParkNowActivity activity) {
		super();

		this.activity = activity;
	}

	/**
	 * Accuracy 0 and both timestamps set to now, since a URI carries no fix metadata.
	 */
	private ParkingLocation createNewParkingLocation() {
		final ParkingLocation loc = new ParkingLocation();
		loc.setAccuracy(0f);
		loc.setReceivedAt(new Date());
		loc.setStartedAt(new Date());

		return loc;
	}

	public boolean getGoogleMapsLocation(Uri uri) {
		final ParkingLocation loc = createNewParkingLocation();

		final String ssp = uri.getSchemeSpecificPart();
		final String ssplower = ssp.toLowerCase();

		// Parameters are tried in the order daddr, saddr, ll, q, and the first one found wins. For
		// "//maps.google.com/?q=51.15,6.76&parkn=x", the index lands right after "q=", and the
		// slice up to '&' is "51.15,6.76".
		int latLonIndex = indexOfEnd(ssplower, "daddr=");
		if (latLonIndex < 0) {
			latLonIndex = indexOfEnd(ssplower, "saddr=");
			if (latLonIndex < 0) {
				latLonIndex = indexOfEnd(ssplower, "ll=");
				if (latLonIndex < 0) {
					latLonIndex = indexOfEnd(ssplower, "q=");
					if (latLonIndex < 0)
						return false; // no lat/lon => no need to look for
					// notes or timestamps
				}
			}
		}

		int latLonIndexNext = ssplower.indexOf("&", latLonIndex);
		if (latLonIndexNext < 0)
			latLonIndexNext = ssplower.length();
		String latLon = ssplower.substring(latLonIndex, latLonIndexNext);
		String[] latLonSplitted = latLon.split(",");

		// A value without a comma, such as a plain address in q=, is rejected here.
		if (latLonSplitted.length < 2)
			return false;

		Number lat0 = null;
		Number lon0 = null;
		try {
			lat0 = nf.parse(latLonSplitted[0]);
			lon0 = nf.parse(latLonSplitted[1]);

			loc.setLatitude(lat0.doubleValue());
			loc.setLongitude(lon0.doubleValue());
		} catch (ParseException e) {
			log.error("Uri was: '" + uri + "'", e);
			return false;
		}

		// search for note parameter 'parkn=' und 'parkte='
		// The note is read from the still encoded part, so an '&', '+' or '%' in it survives.
		final String encodedSsp = uri.getEncodedSchemeSpecificPart();
		// Unlike the coordinate search, this match is case-sensitive. URLDecoder turns '+' into a
		// space and decodes %XX, so "parkn=Level+2%26B" gives the note "Level 2&B".
		int parknIndex = indexOfEnd(encodedSsp, "parkn=");
		if (parknIndex >= 0) {
			int parknIndexNext = encodedSsp.indexOf("&", parknIndex);
			if (parknIndexNext < 0)
				parknIndexNext = encodedSsp.length();
			String note = encodedSsp.substring(parknIndex, parknIndexNext);

			try {
				note = URLDecoder.decode(note, "UTF-8");
				loc.setNote(note);
			} catch (UnsupportedEncodingException e) {
				log.warn(e.getLocalizedMessage(), e);
			}
		}

		Date endDate = null;
		// parkte holds epoch milliseconds as a decimal number. If parsing fails, only the end time
		// is dropped; the location is still stored.
		int parkteIndex = indexOfEnd(ssp, "parkte=");
		if (parkteIndex >= 0) {
			int parkteIndexNext = ssp.indexOf("&", parkteIndex);
			if (parkteIndexNext < 0)
				parkteIndexNext = ssp.length();
			String endDateStr = ssp.substring(parkteIndex, parkteIndexNext);

			try {
				Long endDateUTC = Long.parseLong(endDateStr);
				endDate = new Date(endDateUTC);
			} catch (NumberFormatException e) {
				log.warn(e.getLocalizedMessage(), e);
			}
		}

		final ServiceHub svh = ServiceHub.getInstance(activity);
		// The location is stored first; the end time is set and activated only if parkte parsed.
		svh.updateParkingEvent(activity, loc);

		if (endDate != null) {
			svh.setParkTimeEnd(activity, endDate);
			svh.setParkTimeEndActive(activity, true);
		}

		return true;
	}

	/**
	 * Returns the index just past the first match, or -1; for example "ll=" in "ll=51,6" gives 3.
	 */
	private int indexOfEnd(String str, String pattern) {
		int startPos = str.indexOf(pattern);
		return startPos >= 0 ? startPos + pattern.length() : startPos;
	}

	public boolean getGoogleNavigationLocation(Uri uri) {
		final ParkingLocation loc = createNewParkingLocation();

		// Beispiel:google.navigation:ll=51.15,6.76555&avoid=tf
		final String ssp = uri.getSchemeSpecificPart();
		final String ssplower = ssp.toLowerCase();

		// Navigation URIs are only searched for ll=, e.g. "ll=51.15,6.76555&avoid=tf" gives 51.15
		// and 6.76555.
		int latLonIndex = indexOfEnd(ssplower, "ll=");
		if (latLonIndex < 0)
			return false;

		int latLonIndexNext = ssplower.indexOf("&", latLonIndex);
		if (latLonIndexNext < 0)
			latLonIndexNext = ssplower.length();
		String latLon = ssplower.substring(latLonIndex, latLonIndexNext);
		String[] latLonSplitted = latLon.split(",");

		if (latLonSplitted.length < 2)
			return false;

		try {
			Number lat0 = nf.parse(latLonSplitted[0]);
			Number lon0 = nf.parse(latLonSplitted[1]);

			loc.setLatitude(lat0.doubleValue());
			loc.setLongitude(lon0.doubleValue());
		} catch (ParseException e) {
			log.error("Uri was: '" + uri + "'", e);
			return false;
		}

		final ServiceHub svh = ServiceHub.getInstance(activity);
		svh.updateParkingEvent(activity, loc);

		return true;
	}

	public boolean getGeoLocation(Uri uri) {
		final ParkingLocation loc = createNewParkingLocation();

		// Beispiel: geo:51.15,6.76(Parkplatz)
		final String ssp = uri.getSchemeSpecificPart();
		final String ssplower = ssp.toLowerCase();

		// Everything before '?' is the coordinate pair; "51.15,6.76(parkplatz)" splits into
		// "51.15" and "6.76(parkplatz)".
		int latLonIndexNext = ssplower.indexOf("?");
		if (latLonIndexNext < 0)
			latLonIndexNext = ssplower.length();
		String latLon = ssplower.substring(0, latLonIndexNext);
		String[] latLonSplitted = latLon.split(",");

		if (latLonSplitted.length < 2)
			return false;

		try {
			Number lat0 = nf.parse(latLonSplitted[0]);
			Number lon0 = nf.parse(latLonSplitted[1]);

			// Replacing '?' with '&' lets "&q=" match the first query parameter too.
			// "geo:0,0?q=51.15, 6.76(p)" yields 51.15 and 6.76 after trim. Without q=, 0,0 itself
			// is stored.
			if (lat0.doubleValue() == 0 && lon0.doubleValue() == 0) {
				// geo:0,0?q=lat,lon(label) carries the position in the query
				String query = ssplower.substring(latLonIndexNext).replace('?', '&');
				int qIndex = indexOfEnd(query, "&q=");
				if (qIndex >= 0) {
					int qIndexNext = query.indexOf("&", qIndex);
					if (qIndexNext < 0)
						qIndexNext = query.length();
					String[] qSplitted = query.substring(qIndex, qIndexNext).split(",");
					if (qSplitted.length < 2)
						return false;
					lat0 = nf.parse(qSplitted[0].trim());
					lon0 = nf.parse(qSplitted[1].trim());
				}
			}

			loc.setLatitude(lat0.doubleValue());
			loc.setLongitude(lon0.doubleValue());
		} catch (ParseException e) {
			log.error("Uri was: '" + uri + "'", e);
			return false;
		}

		final ServiceHub svh = ServiceHub.getInstance(activity);
		svh.updateParkingEvent(activity, loc);

		return true;
	}

	/**
	 * Handles URIs which contain a position.
	 * 
	 * @param uri
	 *            The URI to handle.
	 * @return true if the URI was handled, otherwise false.
	 */
	public boolean getLocation(Uri uri) {
		// startsWith covers both http and https; matching is case-insensitive.
		String scheme = uri.getScheme().toLowerCase();
		if (scheme.startsWith("http")) { // http(s)
			return getGoogleMapsLocation(uri);
		}
		if (scheme.equals("google.navigation")) { // google.navigation
			return getGoogleNavigationLocation(uri);
		}

		if (scheme.equals("geo")) { // geo
			return getGeoLocation(uri);
		}

		return false;
	}
}
