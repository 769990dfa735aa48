// Stand-in for fenronor.positioning.internal.SensorReading, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.location.Location;

public class SensorReading {
    public Location location;
    public float x;
    public float y;
    public float z;
    public long sensorTimestamp;
    public long timestamp;
    public float primaryMetric;
    public float secondaryMetric;
    public long recordedAt;
    public long savedAt;

    /** A decoder of hidden strings in the SDK; decodes nothing here. */
    public static String decode(int[] table, int length) {
        return "";
    }
}
