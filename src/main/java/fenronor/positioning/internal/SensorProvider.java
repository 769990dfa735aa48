/*
 * Exposes the device's default pressure sensor as a location source. isAvailable looks up the
 * sensor and caches it, start registers the holder's listener at SENSOR_DELAY_NORMAL, and stop
 * unregisters that listener from every sensor it listens to.
 */
package fenronor.positioning.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class SensorProvider extends ProviderBase {

    private SensorManager sensorManager;

    private ListenerHolder<SensorEventListener> listenerHolder;

    /**
     * Set to TYPE_PRESSURE in the constructor; subclasses cannot choose another type.
     */
    private final int sensorType;

    private Sensor sensor;


    public SensorProvider(SensorManager sensorManager, ListenerHolder<SensorEventListener> listenerHolder) {

        super();

        this.sensorType = Sensor.TYPE_PRESSURE;
        this.sensorManager = sensorManager;
        this.listenerHolder = listenerHolder;
    }


    @Override
    public final boolean isAvailable() {

        // The sensor is looked up again on every call, so start uses the lookup made by the base
        // start's call to isAvailable.
        sensor = sensorManager.getDefaultSensor(sensorType);
        return sensor != null;
    }

    @Override
    public final boolean start(Candidate candidate) {

        // The result is registerListener's own success flag, so a sensor that exists but refuses
        // registration still gives false.
        if (super.start(candidate)) {

            if (sensor != null) {
                return sensorManager.registerListener(listenerHolder.getListener(), sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        return false;
    }

    @Override
    public final boolean stop() {

        if (super.stop()) {

            // Unregisters the holder's listener from all sensors, not only the pressure sensor,
            // once the base stop reports availability.
            sensorManager.unregisterListener(listenerHolder.getListener());
            return true;
        }
        return false;
    }
}
