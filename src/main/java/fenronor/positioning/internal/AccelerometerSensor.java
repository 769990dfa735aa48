/*
 * Registers a shared SensorEventListener for the device's default accelerometer (sensor type 1)
 * and unregisters it again, as a provider built on ProviderBase. isAvailable looks up the sensor
 * and caches it in the sensor field. start refuses to register while that field is still null, so
 * isAvailable has to run first. start turns the candidate's priority and cost into a sampling
 * period and a batching latency, and stop unregisters the same listener the holder supplied.
 */
package fenronor.positioning.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public final class AccelerometerSensor extends ProviderBase {
    // Counters driving the branch parity checks.
    private static int flowSeed = 1;
    private static int flowState = 0;
    private static char xorMask = '\u80eb';
    /**
     * Supplies the listener object; start and stop both fetch it from here, so the unregister in
     * stop matches the earlier registration.
     */
    private ListenerHolder<SensorEventListener> listenerHolder;
    private Sensor sensor;
    private SensorManager sensorManager;

    public AccelerometerSensor(SensorManager sensorManager, ListenerHolder<SensorEventListener> listenerHolder) {
        this.sensorManager = sensorManager;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final boolean isAvailable() {
        flowState = (flowSeed + 115) % 128;
        this.sensor = this.sensorManager.getDefaultSensor(1);
        if ((this.sensor != null ? 15 : 9) != 15) {
            flowState = (flowSeed + 67) % 128;
            return false;
        }
        flowSeed = (flowState + 107) % 128;
        return true;
    }

    @Override
    public final String getName() {
        flowSeed = (flowState + 125) % 128;
        String intern = decode("", -263765411, '\u274a', "", "").intern();
        if ((flowSeed % 2 == 0 ? 6 : '8') != '8') {
            Object[] missing = null;
            int length = missing.length;
        }
        flowState = (flowSeed + 95) % 128;
        return intern;
    }

    @Override
    public final boolean start(Candidate2 candidate) {
        // The base class decides first; only when it agrees is anything registered, otherwise
        // false is returned without touching the sensor manager.
        boolean z = super.start(candidate);
        if ((z ? 'V' : 0) == 'V') {
            if ((this.sensor != null ? 'A' : '/') == 'A') {
                flowState = (flowSeed + 93) % 128;
                int microseconds;
                int hertz;
                int periodUs;
                if ((flowState % 2 == 0 ? 12 : '~') == '~') {
                    // The candidate must be a ScoredCandidate: priority is read as a rate in hertz
                    // and cost feeds the maximum report latency.
                    ScoredCandidate scoredCandidate = (ScoredCandidate) candidate;
                    hertz = scoredCandidate.priority;
                    microseconds = scoredCandidate.cost >> 26690;
                    // The period in microseconds uses integer division: a priority of 30 gives
                    // 1000 / 30 = 33, so 33000 µs, and any priority above 1000 gives 0.
                    periodUs = hertz > 0 ? (int) ((1000 / hertz) * 1000L) : 0;
                } else {
                    ScoredCandidate scoredCandidate = (ScoredCandidate) candidate;
                    hertz = scoredCandidate.priority;
                    microseconds = scoredCandidate.cost * 1000;
                    periodUs = hertz > 0 ? (int) ((1000 / hertz) * 1000L) : 0;
                }
                if (((hertz > 0 ? '6' : ')')) == '6') {
                    // The four-argument registerListener with a maximum report latency exists only
                    // from API level 19, so older devices fall back to delay 3, the normal rate.
                    if ((Build.VERSION.SDK_INT > 18 ? 'L' : '$') == 'L') {
                        return this.sensorManager.registerListener(this.listenerHolder.getListener(), this.sensor, periodUs, microseconds);
                    }
                    return this.sensorManager.registerListener(this.listenerHolder.getListener(), this.sensor, 3);
                }
                // A non-positive priority gives no usable rate, so the normal delay constant 3 is
                // used instead.
                return this.sensorManager.registerListener(this.listenerHolder.getListener(), this.sensor, 3);
            }
            flowSeed = (flowState + 81) % 128;
            return false;
        }
        return false;
    }

    @Override
    public final boolean stop() {
        if ((super.stop() ? '_' : 20) != 20) {
            // Runs only after the base class reports a successful stop, and unregisters the
            // holder's listener from every sensor it was registered on with this manager.
            this.sensorManager.unregisterListener(this.listenerHolder.getListener());
            return true;
        }
        flowState = (flowSeed + 87) % 128;
        flowState = (flowSeed + 39) % 128;
        if ((flowState % 2 != 0 ? 24 : 'W') != 24) {
            return false;
        }
        int i = 38 / 0;
        return false;
    }

    // Decodes an obfuscated string using a rolling 4-char state.
    private static String decode(String stateText, int offset, char key, String keyText, String data) {
        char[] dataChars = null;
        if (data != null) {
            flowState = (flowSeed + 77) % 128;
            dataChars = data.toCharArray();
        }
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] work = (stateText != null ? stateText.toCharArray() : null).clone();
        char[] keys = keyChars.clone();
        work[0] = (char) (key ^ work[0]);
        keys[2] += (char) offset;
        // The output has one char per data char. Each step lets CharMixer.mixPair advance the
        // four-char work state and the keys for that index, then XORs the data char with work slot
        // (index + 3) % 4 and with xorMask.
        int length = dataChars.length;
        char[] result = new char[length];
        flowState = (flowSeed + 25) % 128;
        int index = 0;
        while (index < length) {
            flowSeed = (flowState + 49) % 128;
            CharMixer.mixPair(work, keys, index);
            result[index] = (char) (int) ((long) (dataChars[index] ^ work[(index + 3) % 4]) ^ xorMask);
            index++;
        }
        return new String(result);
    }
}
