/*
 * Builds one ListenerRegistry per data source in its constructor, each pairing a provider with its
 * forwarder, while two more registries are created lazily by the add tasks. The task classes read
 * and write the package-visible registry fields directly. runTask runs a task on the calling
 * thread; runAndAwait instead hands a FutureTask to ThreadUtils.runOnMainThread and blocks until
 * it has a result. System service names and log text come from decodeString.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.concurrent.FutureTask;

/**
 * Holds the listener registries of the location, GPS status and sensor providers
 * and runs registry calls through {@link ThreadUtils}.
 */
public final class LocationProviderManager {

    /**
     * counter and tempCounter are static and shared by every instance; each update stores a sum
     * modulo 128, and the parity of that sum chooses a branch.
     */
    static int counter = 1;
    static int tempCounter;
    /**
     * Read by decodeString: decodeShift is subtracted from each table entry, and the two flags
     * choose which input form gets decoded.
     */
    private static char[] decodeTable = {};
    private static int decodeShift = 255;
    private static boolean useByteInput = true;
    private static boolean useCharInput = true;

    /**
     * Shared state handed to {@link ProviderServices}.
     */
    public Config state;

    /**
     * Location provider facades. See {@link ListenerRegistry}.
     */
    ListenerRegistry<LocationListener> gpsListenerProvider;
    ListenerRegistry<LocationListener> networkListenerProvider;
    ListenerRegistry<LocationListener> passiveListenerProvider;
    ListenerRegistry<GpsStatus.Listener> gpsStatusProvider;
    ListenerRegistry<SensorEventListener> orientationProvider;
    ListenerRegistry<SensorEventListener> sensorProvider;
    // created on first use by AddDetectionCallbackTask
    ListenerRegistry<DetectionCallback> networkProvider;
    // created on first use by AddActivityListenerTask
    ListenerRegistry<ActivityListener> fusedProvider;

    /**
     * System services and shared objects handed to the providers.
     */
    ProviderServices services;

    private LocationManager locationManager;
    private SensorManager sensorManager;

    /**
     * @param context Android application Context
     */
    public LocationProviderManager(Context context) {
        // Both system services are looked up first, by names from decodeString, because
        // ProviderServices takes them as arguments.
        this.sensorManager = (SensorManager) context.getSystemService(decodeString(null, null, 127, "").intern());
        this.locationManager = (LocationManager) context.getSystemService(decodeString(null, null, 127, "").intern());
        // state must exist before services is built, since it is passed in, and each forwarder
        // below is built from services.config.
        this.state = new Config();
        this.services = new ProviderServices(context, locationManager, this, sensorManager, state);

        // Each block creates one forwarder and hands the same instance to its provider and to its
        // registry.
        LocationForwarder gpsLocationForwarder = new LocationForwarder(services.config);
        GpsLocationProvider gpsLocationProvider = new GpsLocationProvider(services.context, services.locationManager, gpsLocationForwarder);
        gpsListenerProvider = new ListenerRegistry<LocationListener>(gpsLocationProvider, gpsLocationForwarder, new MinGpsCombiner());

        GpsLocationForwarder gpsLocationForwarder2 = new GpsLocationForwarder(services.config);
        GpsTagProvider gpsTagProvider = new GpsTagProvider(services.context, services.locationManager, gpsLocationForwarder2);
        networkListenerProvider = new ListenerRegistry<LocationListener>(gpsTagProvider, gpsLocationForwarder2, new MinGpsCombiner());

        GpsStatusForwarder gpsStatusForwarder = new GpsStatusForwarder(services.config);
        GpsProvider gpsProvider = new GpsProvider(services.context, services.locationManager, gpsStatusForwarder);
        // GPS status and orientation use FirstCandidateSelector, the three location registries use
        // MinGpsCombiner, and the sensor registry uses BestCandidateSelector.
        gpsStatusProvider = new ListenerRegistry<GpsStatus.Listener>(gpsProvider, gpsStatusForwarder, new FirstCandidateSelector());

        SensorWrapper sensorWrapper = new SensorWrapper(services.config);
        AccelerometerSensor accelerometerSensor = new AccelerometerSensor(services.sensorManager, sensorWrapper);
        sensorProvider = new ListenerRegistry<SensorEventListener>(accelerometerSensor, sensorWrapper, new BestCandidateSelector());

        LocationRelay locationRelay = new LocationRelay(services.config);
        NetworkTagProvider networkTagProvider = new NetworkTagProvider(services.context, services.locationManager, locationRelay);
        passiveListenerProvider = new ListenerRegistry<LocationListener>(networkTagProvider, locationRelay, new MinGpsCombiner());

        OrientationWrapper orientationWrapper = new OrientationWrapper(services.config);
        SensorSource orientationSensor = new SensorSource(services.sensorManager, orientationWrapper);
        orientationProvider = new ListenerRegistry<SensorEventListener>(orientationSensor, orientationWrapper, new FirstCandidateSelector());
    }

    /**
     * Runs the task through {@link ThreadUtils#runOnMainThread} and waits for its result.
     *
     * @return the task's result, or {@code false} if it failed
     */
    public final boolean runAndAwait(final FutureTask<?> task) {
        // The wrapper only runs the task; its result or exception stays inside the FutureTask for
        // get().
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                task.run();
            }
        });
        boolean result;
        try {
            // get() blocks until the task has run; only a result equal to Boolean.TRUE gives true,
            // so null or any non-Boolean result gives false.
            result = Boolean.TRUE.equals(task.get());
        } catch (Exception e) {
            // Any exception from get, such as the task's own failure wrapped in ExecutionException
            // or an interrupt, is logged at ERROR and reported as false.
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(null, null, 127, "").intern(), e);
            return false;
        }
        int step = tempCounter + 99;
        counter = step % 128;
        if ((step % 2 == 0 ? 96 : 44) != 96) {
            return result;
        }
        ((Object) null).hashCode();
        return result;
    }

    /** Registers an activity listener (LabelingController); run on the main thread, as runAndAwait does. */
    public final void addActivityListener(ActivityListener listener, long interval) {
        // runTask calls the task directly on the calling thread, not through ThreadUtils, and the
        // registry's add result is dropped.
        runTask(new AddActivityListenerTask(this, listener, interval));
    }

    /** Registers a detection callback (LabelingController); run on the main thread, as runAndAwait does. */
    public final void startRecording(DetectionCallback callback, int lat, int lon, long radius) {
        // lat and lon are ints and radius a long; the task packs them into a GeoPoint.
        runTask(new AddDetectionCallbackTask(this, callback, lat, lon, radius));
    }

    /** Removes a detection callback (LabelingController); run on the main thread, as runAndAwait does. */
    public final void flushRecording(DetectionCallback callback) {
        // Needs an earlier startRecording, because the removal task reads networkProvider, which
        // only AddDetectionCallbackTask creates.
        runTask(new RemoveDetectionCallbackTask(this, callback));
    }

    private static void runTask(java.util.concurrent.Callable<?> task) {
        try {
            // Runs synchronously; checked exceptions from call() leave this method unchanged via
            // rethrow.
            task.call();
        } catch (Exception e) {
            // rethrow always throws, so this throw is never reached at run time; it only tells the
            // compiler that the method ends here.
            throw rethrow(e);
        }
    }

    /**
     * Rethrows a throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not,
        // propagates unchanged while callers need no throws clause for it.
        throw (T) throwable;
    }

    /**
     * Builds a string from decodeTable: useByteInput selects the bytes of text, otherwise
     * useCharInput selects the chars of s, otherwise the indices array is used. Each path walks
     * its input from the last element to the first, shifts it by sum (added for bytes, subtracted
     * for chars and indices) to index the table, and subtracts decodeShift from the entry.
     */
    private static String decodeString(int[] indices, String s, int sum, String text) {
        try {
            Object bytesSource = text;
            Object charsSource = s;
            int index = 0;
            if ((text != null ? 0 : 1) != 1) {
                int step = counter + 49;
                tempCounter = step % 128;
                int parity = step % 2;
                bytesSource = text.getBytes("");
            }
            byte[] bytes = (byte[]) bytesSource;
            char[] chars = (char[]) ((s != null ? 51 : 52) != 52 ? s.toCharArray() : charsSource);
            char[] table = LocationProviderManager.decodeTable;
            int shift = LocationProviderManager.decodeShift;
            // Both flags start as true, so this byte path runs unless useByteInput is changed.
            if ((LocationProviderManager.useByteInput ? 3 : 37) != 37) {
                int step = counter + 11;
                tempCounter = step % 128;
                if (step % 2 != 0) {}
                int length = bytes.length;
                char[] result = new char[length];
                for (; (index < length ? 91 : 55) == 91; index++) {
                    // Output position index takes its input from position length - 1 - index, so
                    // the input is read in reverse.
                    result[index] = (char) (table[bytes[length - 1 - index] + sum] - shift);
                }
                return new String(result);
            }
            if (useCharInput) {
                int length = chars.length;
                char[] result = new char[length];
                for (; (index < length ? 31 : 3) != 3; index++) {
                    int step = tempCounter + 33;
                    counter = step % 128;
                    int parity = step % 2;
                    result[index] = (char) (table[chars[length - 1 - index] - sum] - shift);
                }
                return new String(result);
            }
            int length = indices.length;
            char[] result = new char[length];
            int position = 0;
            while ((position < length ? 0 : 1) != 1) {
                int step = counter + 107;
                tempCounter = step % 128;
                if ((step % 2 != 0 ? 16 : 53) != 53) {
                    result[position] = (char) (table[indices[length + 0 >>> position] >> sum] >>> shift);
                    position += 43;
                    continue;
                }
                result[position] = (char) (table[indices[length - 1 - position] - sum] - shift);
                position++;
            }
            return new String(result);
        } catch (Throwable throwable) {
            // Any Throwable raised while decoding is passed on unchanged through rethrow.
            throw rethrow(throwable);
        }
    }
}
