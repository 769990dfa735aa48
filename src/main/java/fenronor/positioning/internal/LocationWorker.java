/*
 * Keeps a cached list of POIs for each work mode and decides when a new location needs a fresh
 * fetch. loadStoredData must run first: it builds one ModeEntry per WorkMode through
 * WorkerFactory, fills the engines map and restores each mode's saved list and position.
 * requestUpdate then applies back-off and a distance check, and starts a LocationFetchTask that is
 * given the listener. The listener's onResult parses the result, saves it and passes a location to
 * the callback. lastLocation and each entry's fetchTask are shared between these steps.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationWorker {
  private static long xorKey = 6611908885607798907L;
  public interface LocationCallback { void onLocation(Location location, WorkMode mode); }

  private AppLogger logger = AppLogger.getInstance();
  /**
   * Latest location passed to requestUpdate; the listener reports it instead of the fetched one
   * when it has a later timestamp.
   */
  private Location lastLocation = null;
  /**
   * Empty until loadStoredData runs, so cancelAll, allIdle and requestUpdate would hit a null
   * entry before then.
   */
  public final Map<WorkMode, ModeEntry> engines =
      new HashMap<>(WorkMode.values().length);
  private Context context;
  private String serviceName;
  private PoiParser store;
  private LocationCallback callback;

  public LocationWorker(
      Context ctx, String svc, PoiParser store, LocationCallback callback) {
    context = ctx;
    serviceName = svc;
    this.store = store;
    this.callback = callback;
  }

  /**
   * Cancels every mode's fetch task, interrupting it if it is running; modes with no task are
   * skipped.
   */
  public final void cancelAll() {
    for (WorkMode m : WorkMode.values()) {
      AsyncTask t = engines.get(m).fetchTask;
      if (t != null) t.cancel(true);
    }
  }
  /**
   * True only once every mode's storage has been marked loaded, which loadStoredData does on
   * success, on a missing file and on failure alike.
   */
  public final boolean allIdle() {
    for (WorkMode m : WorkMode.values()) {
      if (!engines.get(m).storage.loaded)
        return false;
    }
    return true;
  }
  /**
   * Returns true while in back-off, while a fetch is running or when a new fetch starts, and false
   * only when the cached position is within minDistance of l.
   */
  public final boolean requestUpdate(Location l, WorkMode m) {
    lastLocation = l;
    ModeEntry e = engines.get(m);
    ModeState s = e.state;
    // Exponential back-off: wait 15 * 2^n ms (n capped at 6) after the last request.
    boolean backoff = s.failureCount != 0 && System.currentTimeMillis() - s.lastRequestTime < (long)(15.0*Math.pow(2, Math.min(s.failureCount, 6)));
    backoff=  !backoff;
    if (!backoff) return true;
    ModeState st = e.state;
    Location cached = st.storage.location;
    // With no cached position, any location counts as far, so the first request always fetches.
    boolean far = cached == null || cached.distanceTo(l) > st.minDistance;
    if (far) {
      AsyncTask fetch = e.fetchTask;
      // Only one fetch per mode runs at a time; a task left unfinished blocks new ones.
      if (fetch != null && fetch.getStatus() != AsyncTask.Status.FINISHED) {
        return true;
      } else {
        st.lastRequestTime = System.currentTimeMillis();
        // Counted before the result is known and reset to 0 only when a non-empty result arrives,
        // so it counts requests in a row without data.
        st.failureCount++;
        logger.log(
            ServiceLoggingSettings.LogType.POI,
            decodeString("", 0, '\0', "", "").intern(),
            l,
            e.storage.modeName);
        e.fetchTask = new LocationFetchTask(serviceName, l, e, listener);
        e.fetchTask.execute(new Void[0]);
        return true;
      }
    }
    return false;
  }
  /**
   * Replaces every entry with a fresh one from WorkerFactory, so any running fetch tasks lose
   * their entry in the map.
   */
  public final void loadStoredData() {
    for (WorkMode mode : WorkMode.values()) {
      ModeEntry e = WorkerFactory.create(context, mode);
      engines.put(mode, e);
      ModeStorage storage = e.storage;
      InputStream is = null;
      ObjectInputStream ois = null;
      File file = storage.context.getFileStreamPath(storage.storageFileName());

      try {
        if (file.exists()) {
          is = storage.context.openFileInput(storage.storageFileName());
          ois = new ObjectInputStream(is);
          storage.pois = (List<POI>) ois.readObject();
          // Latitude and longitude fall back to 0 when the preference keys are missing.
          storage.location = new Location("");
          storage.location.setLatitude(storage.prefs.getFloat(ModeStorage.decodeString(3, (byte) 86, "").intern(), 0));
          storage.location.setLongitude(storage.prefs.getFloat(ModeStorage.decodeString(4, (byte) 45, "").intern(), 0));
          if (ois != null) ois.close();
          if (is != null) is.close();
          storage.loaded = true;
          AppLogger.getInstance().log(
              ServiceLoggingSettings.LogType.POI,
              storage.modeName,
              ModeStorage.decodeString(24, (byte) 58, "").intern());
          // Skips the line below, which handles the case where no file exists: the mode stays
          // empty but still counts as loaded.
          continue;
        }
        storage.loaded = true;
      } catch (Exception ex) {
        AppLogger.getInstance().log(
            ServiceLoggingSettings.LogType.POI,
            storage.modeName,
            ModeStorage.decodeString(43, (byte) 79, "").intern(),
            ex.getMessage());
        // Deletes a file that failed to read so later loads do not fail on it again.
        if (file.exists()) file.delete();
        storage.loaded = true;
      }
    }
  }

  // Decodes an obfuscated string constant with a rolling key stream.
  private static String decodeString(String seed, int shift, char mask, String keyText, String cipherText) {
    char[] cipher = cipherText != null ? cipherText.toCharArray() : null;
    char[] keyChars = keyText != null ? keyText.toCharArray() : null;
    char[] seedChars = seed != null ? seed.toCharArray() : null;
    char[] state = seedChars.clone();
    char[] key = keyChars.clone();
    state[0] = (char) (mask ^ state[0]);
    key[2] += (char) shift;
    int length = cipher.length;
    char[] out = new char[length];
    // Each output char XORs a cipher char with one slot of the four-slot state, which KeyStream
    // advances per index.
    for (int i = 0; i < length; i++) {
      KeyStream.advance(state, key, i);
      out[i] = (char) (cipher[i] ^ state[(i + 3) % 4] ^ xorKey);
    }
    return new String(out);
  }

  private final LocationFetchTask.Callback listener =
      new LocationFetchTask.Callback() {
        @Override
        public final void onResult(String json, Location l, ModeEntry e) {
          // An empty result leaves failureCount raised and fetchTask set; once that task finishes,
          // requestUpdate may fetch again after back-off.
          if (json == null || json.equals("")) {
            logger.log(ServiceLoggingSettings.LogType.POI, decodeString('\uf86e', 20, 0).intern());
            return;
          }
          e.state.failureCount = 0;
          List<POI> list = store.parsePois(json);
          logger.log(
              ServiceLoggingSettings.LogType.POI, decodeString('\0', 22, 20).intern(), e.mode, decodeString('\u6d97', 12, 42).intern(), list == null ? 0 : list.size());
          ModeStorage storage = e.storage;
          storage.location = l;
          // A null parse is stored as an empty list, so the cache still records that this position
          // was fetched.
          storage.pois = (list == null) ? Collections.<POI>emptyList() : list;
          OutputStream os = null;
          ObjectOutputStream oos = null;

          try {
            os =
                storage.context.openFileOutput(
                    storage.modeName + ModeStorage.decodeString(11, (byte) 6, "").intern(),
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(os);
            oos.writeObject(storage.pois);
            if (oos != null) oos.close();
            if (os != null) os.close();
            // Coordinates are narrowed to float and committed in two separate edits.
            storage
                .prefs
                .edit()
                .putFloat(ModeStorage.decodeString(3, (byte) 86, "").intern(),
                    (float) storage.location.getLatitude())
                .commit();
            storage
                .prefs
                .edit()
                .putFloat(
                    ModeStorage.decodeString(4, (byte) 45, "").intern(),
                    (float) storage.location.getLongitude())
                .commit();
          } catch (Exception ex) {
            // A failed write is only logged; the in-memory list and position are already updated
            // and the callback still runs.
            AppLogger.getInstance()
                .log(
                    ServiceLoggingSettings.LogType.POI,
                    ModeStorage.decodeString(37, (byte) 40, "").intern(), storage.modeName, ex.getMessage());
          }
          // Report the newer of the fetched location and the last requested one.
          Location finalLoc =
              lastLocation != null && lastLocation.getTime() > l.getTime()
                  ? lastLocation
                  : l;

          callback.onLocation(finalLoc, e.mode);
          // Cleared after the callback so requestUpdate sees no running fetch for this mode.
          e.fetchTask = null;
        }

        private static long key = -3069970889477238999L;

        private static char[] table = {};

        // Decodes an obfuscated string constant.
        private static String decodeString(char mask, int length, int offset) {
          char[] outChars = new char[length];
          int idx = 0;
          while (idx < length) {
            outChars[idx] = (char) (table[offset + idx] ^ idx * key ^ mask);
            ++idx;
          }
          return new String(outChars);
        }
      };
}
