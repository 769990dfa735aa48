package de.zalsarix.parknow;

import android.os.Looper;
import android.widget.ListView;

import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.ServiceHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theDetectionSwitchTurnsDetectionOffAndOn() throws Exception {
        AppProcess.newProcess();
        AppProcess.acceptTermsOfUse();
        ServiceHub hub = ServiceHub.getInstance(AppProcess.app());
        assertTrue(hub.isEnabled());

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int position = positionOf(list, "state.hub.hibernate_enabled_by_user");

        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertFalse(hub.isEnabled());
        assertFalse(hub.isEnabledByUser());

        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(hub.isEnabled());
        assertTrue(hub.isEnabledByUser());
    }

    private static int positionOf(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
