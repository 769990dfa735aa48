// Stand-in for fenronor.positioning.internal.ModeEntry, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.os.AsyncTask;

import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import java.util.ArrayList;
import java.util.List;

public class ModeEntry {
    public ModeState state;
    public ModeStorage storage;
    public WorkMode mode;
    public Settings settings;
    public Source source;
    public AsyncTask fetchTask;

    public ModeEntry(ModeState state, ModeStorage storage, BaseConstants constants, WorkMode mode) {
    }

    /** The request settings of a mode. */
    public static class Settings {
        public String apiKey;
        public int requestValue;
    }

    /** What a mode's POIs come from. */
    public static class Source {
        public final List<POI> items = new ArrayList<POI>();
    }
}
