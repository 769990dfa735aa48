/*
 * Keeps service settings in one private SharedPreferences file through a process-wide singleton:
 * flags, a stored string, home and work points, their reverse-geocoded addresses, and two string
 * sets. Points and addresses are read lazily and cached in fields. Setting a point may start a
 * HomeGeocodeTask or WorkGeocodeTask, which later writes the address back through the
 * package-visible fields and prefs. Every preference key and log message is built at run time by
 * decode from a character table filled in the static initializer. Each write calls commit, so
 * setters block until the value is written.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.reversegeocoding.GeoAddress;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The class for storing service preferences within shared preferences.
 * 
 */
public final class LocationPreferences {
private static long stringKey = -233603492660445051L;
private static char[] stringData;
private static LocationPreferences instance;
/**
 * When false, setHomePoint and setWorkPoint still store the point but start no geocoding task.
 */
public boolean geocodingEnabled = false;
/**
 * Filled on first read only on the pre-API-11 path, by loadWatchList.
 */
private Set<String> cachedWatchList;
private Set<String> cachedFavorites;
private Context context;
public SharedPreferences prefs;
/**
 * Latest home query, kept so that a newer home point can cancel it before starting its own.
 */
private LocationQueryTask homeTask;
private LocationQueryTask workTask;
/**
 * Null until first read; afterwards a latitude of -1000 means no home is set.
 */
private Point homePoint;
private Point workPoint;
/**
 * Package-visible so HomeGeocodeTask can set it directly when its query completes.
 */
GeoAddress homeAddress;
GeoAddress workAddress;

static {
	try {
		// ISO-8859-1 maps each char of the literal to one byte, and the buffer reads them back as
		// big-endian pairs, giving 517 chars. Any failure is rethrown unchecked, which fails class
		// initialization.
		char[] chars = new char[517];
		ByteBuffer.wrap(""
				.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 517);
		stringData = chars;
	} catch (Throwable t) {
		throw sneakyThrow(t);
	}
}

private LocationPreferences(Context context) {
	this.context = context;
	prefs = context.getSharedPreferences(decode('\ud50c', 14, 0).intern(), Context.MODE_PRIVATE);
	
}

/**
 * Synchronized so concurrent first calls create one instance; the context of the first call is
 * kept and later ones are ignored.
 */
public synchronized static LocationPreferences getInstance(Context context) {
	if (instance == null) {
		instance = new LocationPreferences(context);
	}
	return instance;
		
}

public final void setNotificationsEnabled(boolean enable) {
	prefs.edit().putBoolean(decode('\0', 26, 14).intern(), enable).commit();
		
}

public final void setDebugEnabled(boolean enable) {
	prefs.edit().putBoolean(decode('\0', 28, 40).intern(), enable).commit();
	
}

public final void setSyncEnabled(boolean enable) {
	prefs.edit().putBoolean(decode('\0', 23, 68).intern(), enable).commit();
	
}

public final void setLocationTrackingEnabled(boolean enable) {
	prefs.edit().putBoolean(decode('\0', 21, 91).intern(), enable).commit();
}

public final void setAutoUpdateEnabled(boolean enable) {
	prefs.edit().putBoolean(decode('\u21d2', 33, 126).intern(), enable).commit();
}

public final String getStoredString() {
	// Falls back to a decoded default when nothing is stored.
	return prefs.getString(decode('\0', 17, 159).intern(), decode('\u843e', 20, 176).intern());
}

public final void setStoredString(String storedString) {
	prefs.edit().putString(decode('\0', 17, 159).intern(), storedString).commit();
}

    public final Point getWorkPoint() {
	// A missing or undeserializable value becomes the sentinel (-1000, -1000), which is cached
	// too, so later calls skip prefs.
	if (workPoint == null) {
	String workString = prefs.getString(decode('\u2a38', 13, 214).intern(), null);
	if (workString == null) {	
		workPoint = new Point(-1000.0, -1000.0);
	} else {
		workPoint = (Point) AppUtils.deserialize(workString);
		if (workPoint == null) {
			workPoint = new Point(-1000.0, -1000.0);
		}
	}
	}
	return workPoint;
}

    public final Point getHomePoint() {
	if (homePoint == null) {
	String homeString = prefs.getString(decode('\0', 15, 227).intern(), null);
	if (homeString == null) {		
		homePoint = new Point(-1000.0, -1000.0);
	} else {
		homePoint = (Point) AppUtils.deserialize(homeString);
		if (homePoint == null) {
			homePoint = new Point(-1000.0, -1000.0);
		}
	}
	}
	
	return homePoint;
}

    /**
     * The point must be non-null. The current point is read before workPoint is overwritten, so
     * the old and new points are compared. The new point is cached and persisted in every case,
     * the sentinel included.
     */
    public final void setWorkPoint(Point point) {
	if (point.getLat() == -1000) {
		// Clearing the work point also drops its stored and cached address.
		prefs.edit().remove(decode('\u25f8', 12, 242).intern()).commit();
		workAddress = null;
	} else {		
		Point work = getWorkPoint();
		if (geocodingEnabled && shouldGeocode(work, point, getWorkAddress())) {
			if (workTask != null) {
				// Cancels the earlier query so that its result does not replace the one for the
				// newer point.
				workTask.cancel(false);
			}
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u410b', 47, 254).intern(), point);
			workTask = new WorkGeocodeTask(this, point.getLat(), point.getLon());
			workTask.execute();
		}
	}
	    workPoint = point;
	prefs.edit().putString(decode('\u2a38', 13, 214).intern(), AppUtils.serialize(point)).commit();
}

public final void setHomePoint(Point point) {
	// Mirrors setWorkPoint for the home point and its address key.
	if (point.getLat() == -1000) {
		prefs.edit().remove(decode('\u0865', 14, 301).intern()).commit();
		homeAddress = null;
	} else {
		Point home = getHomePoint();
		if (geocodingEnabled && shouldGeocode(home, point, getHomeAddress())) {
			if (homeTask != null) {
				homeTask.cancel(false);
			}
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\0', 49, 315).intern(), point);
			homeTask = new HomeGeocodeTask(this, point.getLat(), point.getLon());
			homeTask.execute();
		}
	}
	homePoint = point;
	prefs.edit().putString(decode('\0', 15, 227).intern(), AppUtils.serialize(point)).commit();
}

/**
 * Return whether we should do reverse geocoding of this location.
 * Conditions: the new location is available (not -1000) AND (the old location is not available
 * OR the distance between old and new location is bigger than 100 meters OR there is no old address).
 * 
*/

private static boolean shouldGeocode(@NonNull Point oldLocation, @NonNull Point newLocation, @Nullable GeoAddress oldAddress) {
         // Examples: old unset with new set gives true; both unset gives false. With both set 50 m
         // apart and an address stored it gives false; 150 m apart it gives true.
         if (oldLocation.getLat() == -1000) {
        	 if (newLocation.getLat() == -1000) {
        		 return false;
        	 }
         } 
         if (oldLocation.getLat() == -1000) {
   		 return true; 
         }
         if (newLocation.getLat() == -1000) {
        	 return false;
         }
         Location oldLocationG = new Location("");
         oldLocationG.setLatitude(oldLocation.getLat());
         oldLocationG.setLongitude(oldLocation.getLon());
         Location newLocationG = new Location("");
         newLocationG.setLatitude(newLocation.getLat());
         newLocationG.setLongitude(newLocation.getLon());
         // distanceTo measures in meters; a missing old address forces a query even for small
         // moves.
         if (oldLocationG.distanceTo(newLocationG) > 100.0f || oldAddress == null) {
        	 return true;
         }
         return false;
}
	
public final Set<String> getFavorites() {
	Set<String> favorites;
	// getStringSet exists from API 11; older versions read a joined string stored under a separate
	// key, so the two paths do not share data.
	if (Build.VERSION.SDK_INT >= 11) {
		favorites = prefs.getStringSet(decode('\0', 12, 364).intern(), new HashSet<String>());
	} else {
		favorites = loadFavorites();
	}
	return favorites;
}

public final Set<String> getWatchList() {
	Set<String> watchList;
	if (Build.VERSION.SDK_INT >= 11) {
		watchList = prefs.getStringSet(decode('\u3ca5', 14, 376).intern(), new HashSet<String>());
	} else {
		watchList = loadWatchList();
	}
    	return watchList;
}

public final void setWatchList(Set<String> watchList) {
    	if (Build.VERSION.SDK_INT >= 11) {
		prefs.edit().putStringSet(decode('\u3ca5', 14, 376).intern(), watchList).commit();
    	} else {
    		// String sets are not available here, store the set as one joined string.
    		putSetValue(decode('\uc03a', 18, 482).intern(), watchList);
    	}
}

public final void setFavorites(Set<String> favorites) {
    	if (Build.VERSION.SDK_INT >= 11) {
		prefs.edit().putStringSet(decode('\0', 12, 364).intern(), favorites).commit();
    	} else {
    		// String sets are not available here, store the set as one joined string.
    		putSetValue(decode('\u193b', 16, 500).intern(), favorites);
    	}
}

// Read by LocationReports.
public final GeoAddress getOptimalAddress() {
	return null;
}

public final GeoAddress getManualAddress() {
	return null;
}

public final GeoAddress getWorkAddress() {
	// Deserialization is retried on each call while the address stays null; a failure is only
	// logged.
	if (workAddress == null) {
		String workString = prefs.getString(decode('\u25f8', 12, 242).intern(), null);
		if (workString != null) {
			try {
			workAddress = (GeoAddress) AppUtils.deserialize(workString);
			} catch (Throwable t) {
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\ue274', 45, 390).intern());
			}
		}
	}
	return workAddress;
}

public final GeoAddress getHomeAddress() {
	if (homeAddress == null) {
		String homeString = prefs.getString(decode('\u0865', 14, 301).intern(), null);
		if (homeString != null) {
			try {
				homeAddress = (GeoAddress) AppUtils.deserialize(homeString);
			} catch (Throwable t) {
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode('\u9f42', 47, 435).intern());
			}
		}
	}
	return homeAddress;
	
}

private Set<String> loadWatchList() {
	if (cachedWatchList == null) {
		cachedWatchList = readStringSet(decode('\uc03a', 18, 482).intern());
	}
	return cachedWatchList;
}

private Set<String> loadFavorites() {
	if (cachedFavorites == null) {
		cachedFavorites = readStringSet(decode('\u193b', 16, 500).intern());
	}
	return cachedFavorites;
}

private void putSetValue(@NonNull String key, Set<String> set) {
	// A null set writes a null string for the key.
	String value = null;
	if (set != null) {
		value = TextUtils.join(decode('\u2831', 1, 516).intern(), set);
	}

	prefs.edit().putString(key, value).commit();
}

private Set<String> readStringSet(@NonNull String key) {
	// A missing or empty value gives a new empty set. Otherwise the string is split on the
	// one-character separator, and duplicates collapse in the HashSet, so "a", "b", "a" yields {a,
	// b}.
	String value = prefs.getString(key, null);
	if (TextUtils.isEmpty(value)) {
		return new HashSet<String>();
	}
	String[] valueSet = value.split(decode('\u2831', 1, 516).intern());
	return new HashSet<String>(Arrays.asList(valueSet));
}

/**
 * Decodes a string of the given length from the embedded character table.
 */
public static String decode(char key, int length, int offset) {
	char[] chars = new char[length];
	for (int index = 0; index < length; index++) {
		// Output char i is table[offset + i] XOR (i * stringKey) XOR key, cut to 16 bits; offset +
		// length must stay within the 517 chars.
		chars[index] = (char) (int) (stringData[offset + index] ^ index * stringKey ^ key);
	}
	return new String(chars);
}

/**
 * The unchecked cast lets a checked throwable escape undeclared; the return type lets callers
 * write throw.
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
}
}
