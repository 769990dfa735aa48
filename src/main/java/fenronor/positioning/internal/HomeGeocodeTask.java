/*
 * Handles the finished reverse-geocoding query that setHomePoint starts. If an address came back
 * and the home point is still set, it caches the address on the owning LocationPreferences, logs
 * it and saves it serialized in the owner's preferences.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class HomeGeocodeTask extends LocationQueryTask {
	private LocationPreferences owner;
	private static long key = 4085180435259239517L;
	HomeGeocodeTask(LocationPreferences owner, double lat, double lon) {
		super(lat, lon);
		this.owner = owner;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// The superclass hook always runs first, and a null result ends the method without storing
		// anything.
		GeoAddress homeAddress = (GeoAddress) result;
		super.onPostExecute(homeAddress);
		if (homeAddress == null) {
			return;
		}
		// A latitude of -1000 marks an unset home; if the home was cleared while the query ran,
		// this late address is dropped.
		if (owner.getHomePoint().getLat() == -1000) {
			return;
		}
		owner.homeAddress = homeAddress;
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("").intern(),
				homeAddress);
		
		owner.prefs.edit()
				.putString(decodeString("").intern(),
						AppUtils.serialize(homeAddress)).commit();
	}

	/**
	 * Decodes a string whose first four characters seed the decoding of the rest.
	 */
	private static String decodeString(String semper) {
		char[] chars = semper != null ? semper.toCharArray() : null;
		char[] decoded = CharCodec.decode(key, chars);
		// Each character from position 4 on is XORed with one of the first four characters (index
		// mod 4) and with (index - 4) times key; those four seed characters are then cut from the
		// result.
		for (int index = 4; index < decoded.length; index++) {
			decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * key);
		}
		return new String(decoded, 4, decoded.length - 4);
	}
}
