// Stand-in for fenronor.positioning.internal.StateSource, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import android.content.Context;

import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.userstate.CurrentUserState;

public class StateSource {
    public Context context;

    public StateSource(Context context) {
    }

    public UserStateConfig getConfig() {
        return null;
    }

    public CurrentUserState getCurrentState() {
        return null;
    }

    /** A decoder of hidden strings in the SDK; decodes nothing here. */
    public static String decryptString(String text, int key, char mask, String table, String extra) {
        return "";
    }
}
