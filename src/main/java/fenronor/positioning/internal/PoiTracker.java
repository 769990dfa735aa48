/*
 * Chooses the current POI from location updates and notifies registered PoiListeners of it.
 * Updates pass through LocationWorker and a movement filter, then start a PoiScoreTask over the
 * candidate items of the engine for the current WorkMode. The task result goes to
 * PoiResultHandler, which reads and writes this tracker's history, store and listeners. History
 * starts from the persisted POI and score, and stop cancels the pending work.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class PoiTracker {
    /**
     * A 180000 ms window, which PoiResultHandler uses to evict old scores.
     */
    static final int QUEUE_MAX_DURATION = 180000;
    private final String name;
    AppLogger logger = AppLogger.getInstance();
    PoiSelector history;
    PoiStore store = null;
    public LocationWorker provider = null;
    private PoiScoreTask task = null;
    private LocationChangeFilter locationFilter = null;
    private PoiCache cache;
    /**
     * The handler holds this tracker and mutates its history and store fields directly.
     */
    private final PoiScoreTask.ResultListener taskCallback = new PoiResultHandler(
            this);
    /**
     * Locations delivered by LocationWorker bypass the idle check and the movement filter and go
     * straight to detection.
     */
    private LocationWorker.LocationCallback locationListener = new LocationWorker.LocationCallback() {
        @Override
        public final void onLocation(Location location, WorkMode mode) {
            startDetection(location, mode);
        }
    };
    /**
     * Because this is a HashSet, the notification order is not defined and an equal listener is
     * held once.
     */
    public Set<PoiListener> listeners = new HashSet<>();

    public PoiTracker(Context context, String name) {
        this.name = name;
        this.cache = new PoiCache();
        this.locationFilter = new LocationChangeFilter();
        this.provider = new LocationWorker(context, this.name,
                new PoiParser(), locationListener);
        this.store = new PoiStore(context);
        // Seeding from the store lets the POI from the last run start with its stored score as the
        // weight to beat.
        this.history = new PoiSelector(store.poi, store.score);
    }

    public interface PoiListener {
        void onPoiSelected(POI poi);

        void onPoiScored(POI poi, float score);
    }

    public final void onLocationChanged(Location location, int entityMode) {
        // Updates are ignored unless every provider worker is idle.
        if (!provider.allIdle()) {
            return;
        }
        WorkMode workMode = modeFor(entityMode);
        // If requestUpdate returns true, any unfinished scoring task is cancelled and no detection
        // starts from this call.
        if (provider.requestUpdate(location, workMode)) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            return;
        }
        boolean hasMoved = locationFilter.hasMovedSignificantly(location);
        if (!hasMoved) {
            return;
        }
        startDetection(location, workMode);
    }

    /**
     * Modes 1, 2 and 3 map to WorkMode.b, and every other value, including 0 and negatives, maps
     * to WorkMode.e.
     */
    public static WorkMode modeFor(int entityMode) {
        switch (entityMode) {
            case 1:
            case 2:
            case 3:
                return WorkMode.b;

            default:
                return WorkMode.e;
        }
    }

    private void startDetection(Location location, WorkMode mode) {
        logger.log(ServiceLoggingSettings.LogType.m, Poi_tracker("").intern(), location,
                mode.name());
        // Before Honeycomb an unfinished task is cancelled first. From Honeycomb on, tasks queue
        // on SERIAL_EXECUTOR and run in order, and task refers only to the newest one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            // The task receives a copied list of the engine's items, which assumes engines has an
            // entry for this mode.
            task = new PoiScoreTask(cache, location, new ArrayList<>(provider.engines.get(mode).source.items),
                    taskCallback);
            task.execute();
        } else {
            task = new PoiScoreTask(cache, location, new ArrayList<>(provider.engines.get(mode).source.items),
                    taskCallback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Only the newest task is cancelled, and listeners and stored state are kept.
     */
    public final void stop() {
        provider.cancelAll();
        if (task != null) {
            task.cancel(true);
        }
    }

    private static char cipherKeyA = (char) 53024;

    private static char cipherKeyB = (char) 23344;

    private static char cipherKeyC = (char) 57627;

    private static char cipherKeyD = (char) 30059;

    // Decodes an obfuscated string constant two characters at a time
    private static String Poi_tracker(String encrypted) {
        char[] encryptedChars = (char[]) (encrypted != null ? encrypted.toCharArray()
                : (Object) encrypted);
        char[] decrypted = new char[encryptedChars.length];
        char[] block = new char[2];
        // Chars are processed in pairs, so an odd-length input fails when it reads i + 1.
        for (int i = 0; i < encryptedChars.length; i += 2) {
            block[0] = encryptedChars[i];
            block[1] = encryptedChars[i + 1];
            BlockDecipher.decipherBlock(
                    block,
                    cipherKeyA,
                    cipherKeyB,
                    cipherKeyC,
                    cipherKeyD
            );
            decrypted[i] = block[0];
            decrypted[i + 1] = block[1];
        }
        // The first deciphered char gives the length. If it is 5, the result is chars 1 to 5.
        return new String(decrypted, 1, decrypted[0]);
    }
}
