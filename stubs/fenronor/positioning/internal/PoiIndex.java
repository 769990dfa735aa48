// Stand-in for fenronor.positioning.internal.PoiIndex, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PoiIndex {
    public final Map<String, List<ConfigEntry2>> configs = new HashMap<String, List<ConfigEntry2>>();

    public PoiIndex(Context context, Config2 config, TimeCache timeCache, String name, boolean shared) {
    }

    public abstract String parseKey(JSONObject json) throws JSONException;

    public abstract ConfigEntry2 parseItem(JSONObject json);

    public abstract ConfigType getConfigType();

    public abstract ServerAddresses getServerAddresses();

    public void setManager(UserProfileManager manager) {
    }

    public void load() {
    }

    public void clear() {
    }
}
