/*
 * Builds the UserStateData for one UserStateItem, picking a concrete subclass first by category
 * and then by activity or location type. Each result is stamped with System.currentTimeMillis() at
 * build time and carries the item's status, its model value and coordinates. Coordinates come from
 * the LocationProvider's last fix, or a -1000/-1000 placeholder when it has none. Home and office
 * results also carry the provider's stored coordinates for that place, while other places take a
 * name, tags and a special flag from a POI passed in extras. Unmatched categories or types end in
 * IllegalStateException.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.AsleepUserStateData;
import fenronor.pd.service.api.userstate.activity.BicycleUserStateData;
import fenronor.pd.service.api.userstate.activity.DrivingUserStateData;
import fenronor.pd.service.api.userstate.activity.RunningUserStateData;
import fenronor.pd.service.api.userstate.activity.WalkingUserStateData;
import fenronor.pd.service.api.userstate.location.AirportUserStateData;
import fenronor.pd.service.api.userstate.location.DogParkUserStateData;
import fenronor.pd.service.api.userstate.location.FootballStadiumUserStateData;
import fenronor.pd.service.api.userstate.location.FuelStationUserStateData;
import fenronor.pd.service.api.userstate.location.GolfUserStateData;
import fenronor.pd.service.api.userstate.location.GymUserStateData;
import fenronor.pd.service.api.userstate.location.HomeUserStateData;
import fenronor.pd.service.api.userstate.location.HospitalUserStateData;
import fenronor.pd.service.api.userstate.location.HotelUserStateData;
import fenronor.pd.service.api.userstate.location.OfficeUserStateData;
import fenronor.pd.service.api.userstate.location.ParkingLotUserStateData;
import fenronor.pd.service.api.userstate.location.PlaceOfWorshipUserStateData;
import fenronor.pd.service.api.userstate.location.PoliceUserStateData;
import fenronor.pd.service.api.userstate.location.RailwayStationUserStateData;
import fenronor.pd.service.api.userstate.location.SchoolUserStateData;
import fenronor.pd.service.api.userstate.location.ShoppingMallUserStateData;
import fenronor.pd.service.api.userstate.location.SportsUserStateData;
import fenronor.pd.service.api.userstate.location.UniversityUserStateData;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.location.Location;
import android.support.annotation.NonNull;

public final class UserStateFactory {
    private static int[] blockKey = {};
    /**
     * Supplies the device's last known fix and the stored home and office places; it is queried on
     * every create call and nothing from it is kept here.
     */
    private LocationProvider locationProvider;

    public UserStateFactory(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Activity items go to createActivityData, which ignores extras, and Location items go to
     * createLocationData with extras passed through; every other path throws, so the result is
     * never null.
     */
    @NonNull
    public final UserStateData create(@NonNull UserStateItem item, Object... extras) {
        UserStateCategory category = item.getCategory();
        if (category == UserStateCategory.Activity) {
            return createActivityData(item);
        }
        if (category == UserStateCategory.Location) {
            return createLocationData(item, extras);
        }
        // Any category other than Activity or Location, a null one included, ends here.
        throw new IllegalStateException(decode(new int[]{}, 25).intern());
    }

    /**
     * Returns the provider's last fix when there is one, otherwise a new Location at latitude and
     * longitude -1000, outside the valid ranges of -90..90 and -180..180, so no real fix can have
     * that value.
     */
    private Location currentLocation() {
        Location location = this.locationProvider.getLastLocation();
        if (location != null) {
            return location;
        } else {
            Location nullLocation = new Location("");
            nullLocation.setLatitude(-1000);
            nullLocation.setLongitude(-1000);
            return nullLocation;
        }
    }

    /**
     * Assumes item.model is an ActivityStateModel; any other model type fails at the switch with
     * ClassCastException. The location is read once before the switch and shared by all branches.
     * Example: a DRIVING item with no fix yields DrivingUserStateData with latitude -1000 and
     * longitude -1000.
     */
    private UserStateData createActivityData(UserStateItem item) {
        Location currentLocation = currentLocation();
        switch (((ActivityStateModel) item.model).activityType) {
            case DRIVING:
                return new DrivingUserStateData(item.status, System.currentTimeMillis(), ((ActivityStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude());

            case CYCLING:
                return new BicycleUserStateData(item.status, System.currentTimeMillis(), ((ActivityStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude());

            case WALKING:
                return new WalkingUserStateData(item.status, System.currentTimeMillis(), ((ActivityStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude());

            case RUNNING:
                return new RunningUserStateData(item.status, System.currentTimeMillis(), ((ActivityStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude());

            case ASLEEP:
                return new AsleepUserStateData(item.status, System.currentTimeMillis(), ((ActivityStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude());

            // Any activity type not listed above fails here instead of producing a result.
            default:
                throw new IllegalStateException(decode(new int[]{}, 19).intern());
        }
    }

    /**
     * Assumes item.model is a LocationStateModel. HOME and OFFICE are handled here because they
     * carry two coordinate pairs, the device's current one and the stored place from
     * locationProvider; every other type is passed on with extras unchanged.
     */
    private UserStateData createLocationData(UserStateItem item, Object... extras) {
        Location currentLocation = currentLocation();
        switch (((LocationStateModel) item
                .model).locationType) {
            case HOME:
                // getHome() is called once per coordinate, so the provider must return a non-null
                // home, or this throws NullPointerException.
                return new HomeUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude(),
                        locationProvider.getHome().getLat(), locationProvider.getHome().getLon());

            case OFFICE:
                // Same pattern as HOME, with getOffice() as the stored place.
                return new OfficeUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item
                        .model)
                        .value,
                        currentLocation.getLatitude(), currentLocation.getLongitude(),
                        locationProvider.getOffice().getLat(), locationProvider.getOffice().getLon());

            default:
                return createPlaceData(item, extras);
        }
    }

    /**
     * Settles location, name, tags and the special flag first, then picks the data class by
     * location type; every listed type receives the same arguments.
     */
    private UserStateData createPlaceData(UserStateItem item, Object... extras) {
        Location location;
        String name;
        String tags;
        boolean isSpecial;
        // An UNKNOWN status needs no POI: it gets 0,0 coordinates, fixed name and tag values and
        // isSpecial false, so extras may be null or any length.
        if (item.status == UserStateStatus.UNKNOWN) {
            location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
            name = "";
            tags = "";
            isSpecial = false;
        } else {
            // Any other status needs exactly two extras; only the second is read and must be a
            // POI, or the cast throws ClassCastException. Example: extras of length 1 or 3 reach
            // the exception below, while {anything, poi} takes poi's name, tags and flag.
            if (extras != null && extras.length == 2) {
                // These are the device's current coordinates, not the POI's, and can be the -1000
                // placeholder when there is no fix.
                location = currentLocation();
                POI poi = (POI) extras[1];
                name = poi.getName();
                tags = poi.getTags();
                isSpecial = poi.isSpecial();
            } else {
                throw new IllegalStateException(decode(new int[]{}, 12).intern());
            }
        }

        // This switch runs after the UNKNOWN check, so an UNKNOWN item of an unlisted type still
        // reaches the default and throws.
        switch (((LocationStateModel) item
                .model).locationType) {
            case FUEL_STATION:
                return new FuelStationUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case GOLF:
                return new GolfUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case UNIVERSITY:
                return new UniversityUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case RAILWAY_STATION:
                return new RailwayStationUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case SPORTS:
                return new SportsUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case AIRPORT:
                return new AirportUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case HOTEL:
                return new HotelUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case GYM:
                return new GymUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case PARKING_LOT:
                return new ParkingLotUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case POLICE_STATION:
                return new PoliceUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item
                        .model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case PLACE_OF_WORSHIP:
                return new PlaceOfWorshipUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case MALL:
                return new ShoppingMallUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case SCHOOL:
                return new SchoolUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item
                        .model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case HOSPITAL:
                return new HospitalUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case FOOTBALL_STADIUM:
                return new FootballStadiumUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel)
                        item.model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            case DOG_PARK:
                return new DogParkUserStateData(item.status, System.currentTimeMillis(), ((LocationStateModel) item
                        .model)
                        .value,
                        location.getLatitude(), location.getLongitude(),
                        name, tags, isSpecial);

            // HOME and OFFICE never arrive here from createLocationData, so this default only
            // catches location types with no case above.
            default:
                throw new IllegalStateException(decode(new int[]{}, 19).intern());
        }
    }

    // Decodes an obfuscated string: each pair of ints is one block of four chars run through the block cipher.
    private static String decode(int[] data, int length) {
        // Reused for every block, so its contents are overwritten on each pass.
        char[] block = new char[4];
        // Each int carries two chars, so the output holds twice as many chars as there are ints;
        // data needs an even length because each pass reads data[i + 1].
        char[] chars = new char[data.length << 1];
        // On this copy, any change BlockCipher.process makes to the key array stays inside this
        // call, and each decode starts from the same key.
        int[] key = blockKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            // Shifting right by 16 gives the first char from the high half, and the cast keeps the
            // low 16 bits as the second; for example 0x00120034 splits into 0x0012 and 0x0034.
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            // The four chars are read back from block afterwards, so the call has to leave its
            // output in that array.
            BlockCipher.process(block, key, false);
            // Pass i covers ints i and i + 1, which become chars 2i to 2i + 3; at i = 2 the block
            // lands at offsets 4 through 7.
            int offset = i << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
        }
        // length trims the result, dropping any trailing chars of the last block beyond it; it
        // must not exceed chars.length, or the String constructor throws.
        return new String(chars, 0, length);
    }
}
