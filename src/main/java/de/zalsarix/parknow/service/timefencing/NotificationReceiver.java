/*
 * Handles taps and dismissals of the two timefencing notifications on the IntentService worker
 * thread. Each of the four actions marks the user as informed: head-back actions set
 * TimefencingReceiver's static suppression flag, and past-time actions tell ServiceHub the end was
 * seen, which checkDistance reads to stop its alarms. The two click actions also open the app's
 * launcher activity. Other actions are only logged.
 */
package de.zalsarix.parknow.service.timefencing;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import de.zalsarix.parknow.service.ServiceHub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes user actions with a notification
 */
public class NotificationReceiver extends IntentService {

    /**
     * These strings must match the actions set on the PendingIntents built in TimefencingReceiver;
     * each pair separates a swipe-away (delete intent) from a tap (content intent).
     */
    public static final String ACTION_NOTIFICATION_HEADBACK_DELETED = "com.example.parknow.notification.headback.ACTION_DELETED";
    public static final String ACTION_NOTIFICATION_HEADBACK_CLICKED = "com.example.parknow.notification.headback.ACTION_CLICKED";
    public static final String ACTION_NOTIFICATION_PASTTIME_DELETED = "com.example.parknow.notification.pasttime.ACTION_DELETED";
    public static final String ACTION_NOTIFICATION_PASTTIME_CLICKED = "com.example.parknow.notification.pasttime.ACTION_CLICKED";

    private final Logger log = LoggerFactory.getLogger(NotificationReceiver.class);

    public NotificationReceiver() {
        // IntentService uses this name only for its worker thread.
        super("Notification Receiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        log.debug("Received action: " + intent.getAction());

        if (ACTION_NOTIFICATION_HEADBACK_DELETED.equals(action)) {
            // In this case the notification should not be shown again!! Wait for retrigger of timefence check.
            log.debug("Head Back notification has been deleted by user. Show not again.");
            // The flag is static process memory, so suppression ends when TimefencingReceiver
            // clears the head-back notification or the process restarts.
            TimefencingReceiver.noFurtherHeadBackNotificationsForNow();
        } else if (ACTION_NOTIFICATION_HEADBACK_CLICKED.equals(action)) {
            // Open the app
            log.debug("Head Back notification has been clicked by user. Show not again.");
            TimefencingReceiver.noFurtherHeadBackNotificationsForNow();
            getApplicationContext().startActivity(createAppLaunchIntent(getApplicationContext()));
        } else if (ACTION_NOTIFICATION_PASTTIME_DELETED.equals(action)) {
            // In this case the notification should not be shown again!! Wait for retrigger of timefence check.
            log.debug("Past Timelimit notification has been deleted by user. Show not again.");
            ServiceHub.getInstance(getApplicationContext()).setParkTimeEndedUserInformed(getApplicationContext(), true);
        } else if (ACTION_NOTIFICATION_PASTTIME_CLICKED.equals(action)) {
            // Open the app
            log.debug("Past Timelimit notification has been clicked by user. Show not again.");
            ServiceHub.getInstance(getApplicationContext()).setParkTimeEndedUserInformed(getApplicationContext(), true);
            getApplicationContext().startActivity(createAppLaunchIntent(getApplicationContext()));
        }
    }

    /**
     * Builds a MAIN/LAUNCHER intent aimed at the component the package manager reports as this
     * package's launch activity. FLAG_ACTIVITY_NEW_TASK is required because callers start it from
     * the application context, not from an activity.
     */
    private Intent createAppLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(appStartIntent.getComponent());
        // Launch the main activity
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return launchIntent;
    }
}
