// Stand-in for fenronor.pd.service.ServiceLoggingSettings, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service;

public class ServiceLoggingSettings {
    public LogType logType;

    public ServiceLoggingSettings(LogType logType, String[] values) {
    }

    public enum LogType {
        GENERAL, General, ERROR, DEBUG, INFO, VERBOSE, TRACE, AUDIT, DIAGNOSTIC, EVENT, EVENTS, METRIC, TIMING,
        UNCONDITIONAL, NESTED_CALL, SUBSCRIBED, SUBSCRIBED_NESTED, STATE, STATE_CHANGE, LOGGING_STATE, SESSION,
        SERVICE, PROPERTIES, DATABASE, NETWORK, CRASH_REPORT, LOCATION, PROVIDER, PROVIDERS, SENSORS, SENSOR_DATA,
        ACTIVITY, ACTIVITY_CLASSIFICATION, ACTIVITY_RECOGNITION, ALGORITHMS, BICYCLE, BRAND, METASTATE, META_STATE,
        POI, USER_STATE, a, m
    }
}
