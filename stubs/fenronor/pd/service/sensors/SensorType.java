// Stand-in for fenronor.pd.service.sensors.SensorType, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.sensors;

public enum SensorType {
    ACCELEROMETER, ACTIVITY, ACTIVITY_RECOGNITION, WIFI, a, l
}
