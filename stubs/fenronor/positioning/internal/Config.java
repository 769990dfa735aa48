// Stand-in for fenronor.positioning.internal.Config, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.sensors.SensorType;

import java.util.HashMap;
import java.util.Map;

public class Config {
    public final Map<SensorType, Object> sensors = new HashMap<SensorType, Object>();
    public final Map<SensorType, Object> sensorCounters = new HashMap<SensorType, Object>();
    public final Map<SensorType, Object> sensorInfos = new HashMap<SensorType, Object>();
    public final Map<SensorType, Object> sensorSettings = new HashMap<SensorType, Object>();
    public final Map<SensorType, Object> samples = new HashMap<SensorType, Object>();
    public final Map<SensorType, LongValue> states = new HashMap<SensorType, LongValue>();
}
