// Stand-in for fenronor.pd.service.AlarmReceiver, a type of the fenronor SDK that is not in this source tree.
// The SDK files only name its class, as the target of their alarms; it does no work.
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
