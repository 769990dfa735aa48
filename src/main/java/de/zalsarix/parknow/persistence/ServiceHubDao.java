/*
 * Keeps the state of the parking session in the default SharedPreferences: the id of the active
 * parking location, the end of the park time, and several flags. Every read and write opens the
 * default preferences afresh, and every write uses commit, which blocks until the value is saved.
 * Absent long values are encoded as -1, and a boolean that was never written reads as false.
 */
package de.zalsarix.parknow.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class ServiceHubDao {

    private static final String ACTIVE_PARKING_ID =     "state.hub.active_parking_location_id";
    /**
     * The only public key; because writeBoolean is public too, other code can set this flag
     * directly by key.
     */
    public  static final String HIBERNATE_ENABLED_BY_USER = "state.hub.hibernate_enabled_by_user";
    private static final String IS_DEPARTED =           "state.hub.is_departed";
    private static final String PARK_TIME_END =         "state.hub.park_time_end";
    private static final String PARK_TIME_END_ACTIVE =  "state.hub.park_time_end_active";
    private static final String PARK_TIME_ENDED_IS_USER_INFORMED =  "state.hub.park_time_ended_is_user_informed";

    public Long readActiveParkingId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks no active parking; only negative values read back as null, so 0 is a valid id.
        // Example: stored 5 gives 5, and stored -1 gives null.
        long raw = preferences.getLong(ACTIVE_PARKING_ID, -1);
        
        return (raw >= 0) ? raw : null;
    }
    
    public void writeActiveParkingId(Context context, Long activeParkingId) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = preferences.edit();
    	
    	// A null id and a negative id are both stored as -1, so reading back gives null in both
    	// cases.
    	editor.putLong(ACTIVE_PARKING_ID,
    			((activeParkingId == null || activeParkingId < 0) ? -1 : activeParkingId));
    	editor.commit();
    }

    public Date readParkTimeEnd(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long raw = preferences.getLong(PARK_TIME_END, -1);

        // Any negative stored value, including the -1 marker, reads back as null.
        return (raw < 0) ? null : new Date(raw);
    }

    public void writeParkTimeEnd(Context context, Date date) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(PARK_TIME_END,
                (date == null) ? -1 : date.getTime());
        // commit returns whether the save succeeded; that result is ignored here.
        editor.commit();
    }

    public boolean readParkTimeEndActive(Context context) {
        return readBoolean(context, PARK_TIME_END_ACTIVE, false);
    }

    public void writeParkTimeEndActive(Context context, boolean isActive) {
        writeBoolean(context, PARK_TIME_END_ACTIVE, isActive);
    }

    public boolean readHibernateEnabledByUser(Context context) {
        return readBoolean(context, HIBERNATE_ENABLED_BY_USER, false);
    }

    public void writeHibernateEnabledByUser(Context context, boolean isHibernateEnabledByUser) {
        writeBoolean(context, HIBERNATE_ENABLED_BY_USER, isHibernateEnabledByUser);
    }

    public boolean readIsDeparted(Context context) {
        return readBoolean(context, IS_DEPARTED, false);
    }

    public void writeIsDeparted(Context context, boolean isDeparted) {
        writeBoolean(context, IS_DEPARTED, isDeparted);
    }

    public boolean readParkTimeEndedUserInformed(Context context) {
        return readBoolean(context, PARK_TIME_ENDED_IS_USER_INFORMED, false);
    }

    public void writeParkTimeEndedUserInformed(Context context, boolean isUserInformed) {
        writeBoolean(context, PARK_TIME_ENDED_IS_USER_INFORMED, isUserInformed);
    }

    /**
     * A missing key yields defaultValue; getBoolean throws ClassCastException if the key holds a
     * value of another type.
     */
    private boolean readBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Public, unlike readBoolean, so callers can write any boolean key in the default preferences.
     */
    public void writeBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

}
