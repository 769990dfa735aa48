// Stand-in for fenronor.pd.service.api.userstate.location.UserStateLocationType, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate.location;

public enum UserStateLocationType {
    ALL, HOME, OFFICE, AIRPORT, DOG_PARK, FOOTBALL_STADIUM, FUEL_STATION, GOLF, GYM, HOSPITAL, HOTEL, MALL, PARKING_LOT,
    PLACE_OF_WORSHIP, POLICE_STATION, RAILWAY_STATION, SCHOOL, SPORTS, UNIVERSITY
}
