package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.reversegeocoding.GeoAddress;
import fenronor.pd.service.userstate.EventSource;

import android.content.Context;
import android.location.Location;

public final class LocationTracker {
    private static long KEY = 1310182739144880276L;
    private static int opCounterA;
    private static int opCounterB = 1;
    private static char[] encodedChars = {};
    public UserStateController identity;
    public LocationDatabase settings;
    public LocationPreferences prefs;
    public Clock clock;
    public PlaceVisitRecorder addressBook;
    public Monitor monitor = new Monitor() {
        @Override
        public final boolean isActive() {
            return false;
        }

        @Override
        public final void stop() {
        }
    };
    private Monitor noopMonitor = this.monitor;
    private PoiVisitManager eventSource;

    public interface Monitor {
        boolean isActive();

        void stop();
    }

    public LocationTracker(Context context, UserStateController userStateController, Monitor monitor, PoiVisitManager poiVisitManager) {
        this.identity = userStateController;
        this.settings = LocationDatabase.getInstance(context);
        this.prefs = LocationPreferences.getInstance(context);
        this.clock = new SystemTimeClock();
        this.addressBook = new PlaceVisitRecorder(this.settings, this.prefs, this.clock);
        this.eventSource = poiVisitManager;
        this.monitor = monitor;
    }

    private int superHashCodeUnused() {
        return super.hashCode();
    }

    public final String getStoredValue() {
        int i = opCounterB + 27;
        opCounterA = i % 128;
        int i1 = i % 2;
        String value = this.prefs.getStoredString();
        int i2 = opCounterA + 3;
        opCounterB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 33 / 0;
        }
        return value;
    }

    public final String getSessionValue() {
        int i = opCounterB + 87;
        opCounterA = i % 128;
        int i1 = i % 2;
        String obj = this.prefs.getFavorites().toString();
        int i3 = opCounterA + 29;
        opCounterB = i3 % 128;
        if (i3 % 2 == 0) {
            ((LocationTracker) null).superHashCodeUnused();
        }
        return obj;
    }

    public final String getUserValue() {
        int i = opCounterA + 37;
        opCounterB = i % 128;
        String value;
        if (i % 2 != 0) {
            value = this.prefs.getWatchList().toString();
        } else {
            value = this.prefs.getWatchList().toString();
            int i1 = 35 / 0;
        }
        return value;
    }

    public final GeoAddress getHomeAddress() {
        int i = opCounterB + 79;
        opCounterA = i % 128;
        int i1 = i % 2;
        GeoAddress geoAddress;
        if (i1 == 0) {
            geoAddress = this.prefs.getHomeAddress();
        } else {
            geoAddress = this.prefs.getHomeAddress();
            int length = ((Object[]) null).length;
        }
        int i3 = opCounterB + 51;
        opCounterA = i3 % 128;
        if (i3 % 2 == 0) {
            return geoAddress;
        }
        ((LocationTracker) null).superHashCodeUnused();
        return geoAddress;
    }

    public final GeoAddress getWorkAddress() {
        GeoAddress geoAddress;
        int i = opCounterB + 73;
        opCounterA = i % 128;
        if (i % 2 == 0) {
            geoAddress = this.prefs.getWorkAddress();
        } else {
            geoAddress = this.prefs.getWorkAddress();
            int length = ((Object[]) null).length;
        }
        return geoAddress;
    }

    public final void logLocation(Location location) {
        long elapsed;
        int i = opCounterB + 91;
        opCounterA = i % 128;
        if (i % 2 != 0) {
            elapsed = this.clock.now() ^ this.prefs.prefs.getLong(LocationPreferences.decode('\u0000', 55, 22).intern(), 1L) | 0x36ee80L;
            if (elapsed <= 1L) {
                return;
            }
        } else {
            elapsed = this.clock.now() - this.prefs.prefs.getLong(LocationPreferences.decode('\u0000', 14, 112).intern(), 0L) - 3600000L;
            if (elapsed <= 0L) {
                return;
            }
        }
        if (elapsed < 900000L) {
            int i1 = opCounterB + 111;
            opCounterA = i1 % 128;
            int i2 = i1 % 2;
            this.prefs.setAutoUpdateEnabled(true);
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString('\u0000', 49, 0).intern(), Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()), Float.valueOf(location.getAccuracy()), Long.valueOf(System.currentTimeMillis() - location.getTime()));
            this.monitor.stop();
            int i3 = opCounterA + 7;
            opCounterB = i3 % 128;
            int i4 = i3 % 2;
        }
    }

    public final boolean isFreshAccurate(long fixTime, Location location) {
        int i = opCounterB + 109;
        opCounterA = i % 128;
        if (i % 2 != 0) {
            ((LocationTracker) null).superHashCodeUnused();
            if (location == null) {
                return false;
            }
        } else if (location == null) {
            return false;
        }
        if (this.clock.now() - fixTime > 3000L) {
            int i1 = opCounterB + 73;
            opCounterA = i1 % 128;
            int i2 = i1 % 2;
            int i3 = opCounterA + 115;
            opCounterB = i3 % 128;
            int i4 = i3 % 2;
            return false;
        }
        return !(location.getAccuracy() > 40.0f);
    }

    public final void checkPlace(Location location) {
        int i = opCounterB + 75;
        opCounterA = i % 128;
        boolean z = i % 2 != 0;
        if (!this.prefs.getStoredString().equals(decodeString((char) 20494, 20, 49).intern())) {
            return;
        }
        Location location2 = new Location("");
        Point workPoint = this.prefs.getWorkPoint();
        location2.setLatitude(workPoint.getLat());
        location2.setLongitude(workPoint.getLon());
        if (location.distanceTo(location2) <= 50.0f) {
            int i2 = opCounterA + 27;
            opCounterB = i2 % 128;
            String value;
            if (i2 % 2 == 0) {
                Object[] args = new Object[0];
                args[0] = 2.0f;
                this.identity.dispatchEvent(EventSource.WORK, args);
                this.prefs.setNotificationsEnabled(false);
                value = decodeString('\u2c4e', 2, 26756);
            } else {
                this.identity.dispatchEvent(EventSource.WORK, 1.0f);
                this.prefs.setNotificationsEnabled(true);
                value = decodeString('\u2c4e', 4, 157);
            }
            this.prefs.setStoredString(value.intern());
            return;
        }
        if (this.prefs.prefs.getBoolean(LocationPreferences.decode('\u0000', 26, 14).intern(), false)) {
            int i3 = opCounterA + 109;
            opCounterB = i3 % 128;
            Object[] args;
            if (i3 % 2 == 0) {
                this.prefs.setNotificationsEnabled(false);
                args = new Object[0];
                args[1] = 1.0f;
            } else {
                this.prefs.setNotificationsEnabled(false);
                args = new Object[]{0.0f};
            }
            this.identity.dispatchEvent(EventSource.WORK, args);
        }
        Point homePoint = this.prefs.getHomePoint();
        location2.setLatitude(homePoint.getLat());
        location2.setLongitude(homePoint.getLon());
        if (location.distanceTo(location2) <= 50.0f) {
            this.identity.dispatchEvent(EventSource.HOME, 1.0f);
            this.prefs.setDebugEnabled(true);
            this.prefs.setStoredString(decodeString((char) 0, 6, 178).intern());
            return;
        }
        if (this.prefs.prefs.getBoolean(LocationPreferences.decode('\u0000', 28, 40).intern(), false)) {
            int i4 = opCounterB + 49;
            opCounterA = i4 % 128;
            Object[] args;
            if (i4 % 2 != 0) {
                this.prefs.setDebugEnabled(true);
                args = new Object[0];
                args[1] = 2.0f;
            } else {
                this.prefs.setDebugEnabled(false);
                args = new Object[]{0.0f};
            }
            this.identity.dispatchEvent(EventSource.HOME, args);
        }
    }

    // Decodes a slice of encodedChars by XOR with the position-scaled KEY and the given key char.
    public static String decodeString(char key, int length, int offset) {
        char[] result = new char[length];
        int index = 0;
        int i3 = opCounterB + 85;
        opCounterA = i3 % 128;
        if (i3 % 2 != 0) {}
        for (; index < length; index++) {
            int i4 = opCounterA + 111;
            opCounterB = i4 % 128;
            int i5 = i4 % 2;
            result[index] = (char) (int) (encodedChars[offset + index] ^ index * KEY ^ key);
        }
        return new String(result);
    }
}
