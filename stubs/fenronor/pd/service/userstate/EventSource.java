// Stand-in for fenronor.pd.service.userstate.EventSource, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

public enum EventSource {
    AUDIO, BEACONS, BICYCLE, CELLULAR, CYCLING, GPS_POSITIONING, HIKING, HOME, MOTION, STILLNESS, WALKING,
    WIFI_POSITIONING, WIFI_SCAN, WORK
}
