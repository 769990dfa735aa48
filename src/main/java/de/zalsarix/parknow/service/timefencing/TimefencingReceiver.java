/*
 * Drives the timefencing loop: park-time-end changes, route updates and its own alarm broadcasts
 * all lead to checkDistance. That method reads park end, location and travel time from ServiceHub
 * and then stops the loop, posts the past-time notification, posts the head-back notification, or
 * schedules the next exact alarm, whose broadcast returns here as ACTION_TIMEFENCING_ALARM. A
 * static flag shared with NotificationReceiver suppresses repeated head-back notifications after
 * the user reacted; ServiceHub's informed flag does the same for the past-time one.
 */
package de.zalsarix.parknow.service.timefencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.service.route.RoutingExternal;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiver for Timefencing
 */
public class TimefencingReceiver extends WakefulBroadcastReceiver {

    private final Logger log = LoggerFactory.getLogger(TimefencingReceiver.class);

    /**
     * Set by noFurtherHeadBackNotificationsForNow when the user taps or dismisses the head-back
     * notification; reset only when clearNotification cancels that notification. Being static, it
     * is shared by every instance in the process.
     */
    private static boolean noFurtherNotifications = false;

    /**
     * Fixed ids let each kind replace its own earlier posting and be cancelled without touching
     * the other.
     */
    public static final int NOTIFICATION_ID_HEAD_BACK = 1;
    public static final int NOTIFICATION_ID_PAST_TIME = 2;

    public static final String ACTION_TIMEFENCING_ALARM = "com.example.parknow.timefencing.ACTION_TIMEFENCING_ALARM";

    /**
     * Ten minutes: the wait when no location or travel time is known yet, and scheduleNextAlarm's
     * default for null.
     */
    private static final long TIME_INTERVAL_ALARM = 10 * 60 * 1000;
    /**
     * Five minutes: subtracted as a margin from the time before heading back, and the longest wait
     * between checks once heading back is due.
     */
    private static final long TIME_INTERVAL_MIN = 5 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // All helpers below, ServiceHub and AlarmManager included, get the application context,
        // which outlives this receiver call.
        context = context.getApplicationContext();
        log.info("Received action: " + action);


        if (ServiceHub.ACTION_PARK_TIME_END_CHANGED.equals(action)) {
            onParkTimeEndChanged(context);
        } else if(ACTION_TIMEFENCING_ALARM.equals(action)) {
            // This can be interpreted as a parkTimeChanged event --> Will scheduler a new alarm
            onIntervalAlarm(context);
        } else if (ServiceHub.ACTION_ROUTE.equals(action)) {
            checkDistance(context);
        }
    }

    /**
     * Called, when the park time end value changed
     *
     * @param context Main Application context
     */
    private void onParkTimeEndChanged(Context context) {
        // Park end changes, alarm ticks and route updates all run the same full check; these
        // wrappers only name the trigger.
        checkDistance(context);
    }


    private void onIntervalAlarm(Context context) {
        checkDistance(context);
    }

    /**
     * Checks the distance and creates a new notification if the user is "too far away".
     *
     * @param context Main Application context
     */
    private void checkDistance(Context context) {
        ServiceHub hub = ServiceHub.getInstance(context);
        // Without an active end time there is nothing to watch: the alarm is cancelled, both
        // notifications are removed (which also resets head-back suppression) and the loop ends
        // until a new trigger arrives.
        if(!hub.isParkTimeEndActive()) {
            log.info("About to stop next alarm because no end time set");
            stopNextAlarm(context);
            clearNotification(context, NOTIFICATION_ID_HEAD_BACK);
            clearNotification(context, NOTIFICATION_ID_PAST_TIME);
            return;
        }

        Date endParkTime = hub.getParkTimeEnd();
        Long remainingParkTime = Timefencing.getRemainingParkTime(endParkTime.getTime());

        // No new notifications or further check, as the user is already informed
        if(hub.isParkTimeEndActive() && remainingParkTime <= 0 && hub.isParkTimeEndedUserInformed()) {
            log.info("About to stop next alarm because user is already informed");
            stopNextAlarm(context);
            return;
        }

        // Past the end, post the too-late notification and stop the alarm loop; this needs no
        // location. Later triggers repost it until the user clicks or dismisses it, which the check
        // above then honours.
        if (remainingParkTime <= 0) {
            log.debug("Create notification for park time end. Remaining Park time is " + remainingParkTime);
            createNotificationTooLate(context);
            stopNextAlarm(context);
            return;
        }

        CurrentLocation currentLocation = hub.getCurrentLocation();
        // The heading-back time needs a location with a travel time; until one exists any old
        // notifications are removed and the check retries after ten minutes.
        if(currentLocation == null) {
            clearNotification(context, NOTIFICATION_ID_HEAD_BACK);
            clearNotification(context, NOTIFICATION_ID_PAST_TIME);
            log.info("Schedule Alarm because Current Location is null");
            scheduleNextAlarm(context, null);
            return;
        }

        // Duration is in milliseconds, as the walking-time receiver stores travelTime times 1000;
        // null is handled like a missing location.
        Long travelTime = currentLocation.getDuration();
        if(travelTime == null) {
            clearNotification(context, NOTIFICATION_ID_HEAD_BACK);
            clearNotification(context, NOTIFICATION_ID_PAST_TIME);
            log.info("Schedule Alarm because travelTime is null");
            scheduleNextAlarm(context, null);
            return;
        }


        // Time left before the user must start walking, minus a further five-minute margin. E.g.
        // end in 40 min, 10 min walk: 40 - 10 - 5 = 25 min.
        Long remainingTimeBeforeHeadingBack = Timefencing.getRemainingTimeBeforeHeadingBack(endParkTime.getTime(), travelTime);
        remainingTimeBeforeHeadingBack -= 1 * TIME_INTERVAL_MIN;


        // Zero or below means heading back is due: the notification is posted unless the user
        // already tapped or dismissed it. E.g. end in 12 min, 10 min walk: 12 - 10 - 5 = -3 min.
        if (remainingTimeBeforeHeadingBack <= 0) {
            // check for head back notification
            if (!noFurtherNotifications) {
                createNotificationHeadBack(context);
            }

            // The next check then comes after at most five minutes and not after the park end:
            // min(12, 5) = 5 min, or min(3, 5) = 3 min with three minutes left.
            remainingTimeBeforeHeadingBack = Math.min(remainingParkTime, TIME_INTERVAL_MIN);
        } else if (remainingTimeBeforeHeadingBack > TIME_INTERVAL_MIN) {
            // Divide by four to get as close as it makes sense
            remainingTimeBeforeHeadingBack /= 4;
        }

        log.info("Schedule Alarm because end of method reached");
        // Above five minutes the wait is a quarter of the value, so checks grow more frequent as
        // the deadline nears: 25 min gives a 6.25-minute alarm. Between zero and five minutes the
        // value is kept, so the alarm fires when heading back becomes due.
        scheduleNextAlarm(context, remainingTimeBeforeHeadingBack);
    }

    /*
    * This method will cancel the pending alarm and unregister the timefencing receiver.
    */
    public static void stopNextAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmIntent = createAlarmIntent(context);
        alarmMgr.cancel(alarmIntent);

        Logger log = LoggerFactory.getLogger(TimefencingReceiver.class);
        log.info("Cancelled alarm");

        ServiceHub.getInstance(context).unregisterTimefencingReceiver(context);
    }

    /**
     * All variants use ELAPSED_REALTIME_WAKEUP, time since boot, so wall-clock changes do not
     * shift the alarm and the device is woken; the logged date is only a wall-clock estimate.
     */
    private void scheduleNextAlarm(Context context, Long millis) {
        if(millis == null) {
            millis = TIME_INTERVAL_ALARM;
        }

        // From Android 6 setExactAndAllowWhileIdle fires even in Doze; from 4.4 setExact is needed
        // because plain set may be deferred and batched; before 4.4 set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, createAlarmIntent(context));
            log.info("Next alarm setExactAndAllowWhileIdle for: " + new Date(new Date().getTime() + millis));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, createAlarmIntent(context));
            log.info("Next alarm setExact for: " + new Date(new Date().getTime() + millis));
        } else {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, createAlarmIntent(context));
            log.info("Next alarm set for: " + new Date(new Date().getTime() + millis));
        }
    }

    /**
     * Every call describes the same broadcast (this class, ACTION_TIMEFENCING_ALARM, request code
     * 0), so scheduling and cancelling refer to one alarm. FLAG_CANCEL_CURRENT cancels any
     * existing matching PendingIntent before creating a new one.
     */
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, TimefencingReceiver.class);
        intent.setAction(TimefencingReceiver.ACTION_TIMEFENCING_ALARM);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void clearNotification(Context context, int notificationId) {
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Clear existing notifications from this app.
        notificationManager.cancel(notificationId);
        // Clearing the head-back notification ends its suppression, so the next time heading back
        // is due a new one is posted.
        if (notificationId == NOTIFICATION_ID_HEAD_BACK) {
            noFurtherNotifications = false;
        }
    }

    /* Clients should call this method to cancel both kinds of notifications
     */
    public static void clearAllNotifications(Context context) {
        // Unlike clearNotification, this leaves the head-back suppression flag unchanged.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Clear existing notifications from this app.
        notificationManager.cancel(NOTIFICATION_ID_HEAD_BACK);
        notificationManager.cancel(NOTIFICATION_ID_PAST_TIME);
    }

    /**
     * Creates the notification for heading back
     */
    private void createNotificationHeadBack(Context context) {
        ServiceHub hub = ServiceHub.getInstance(context);

        // Remove the park time end notification
        clearNotification(context, NOTIFICATION_ID_PAST_TIME);

        // Auto-cancel removes the notification on tap; tap and swipe-away each start
        // NotificationReceiver with their own action, which is how the user's reaction reaches the
        // suppression flag.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);

        Resources resources = context.getResources();

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_NOTIFICATION_HEADBACK_CLICKED);
        // Both service PendingIntents use request code 0 but differ in action, so they stay
        // distinct; FLAG_UPDATE_CURRENT keeps one per action.
        PendingIntent clickPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(clickPendingIntent);

        // Reposting under the same id while it is still shown then does not sound or vibrate
        // again.
        mBuilder.setOnlyAlertOnce(true);

        // Add a Pending Intent for deleting the notification incl. the receiver
        intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_NOTIFICATION_HEADBACK_DELETED);
        PendingIntent deletePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(deletePendingIntent);


        addRoutingActionToNotification(context, mBuilder);

        // Prepare Notification
        // Get LongTitle
        String longTitleEndDate = DateUtils.formatDateTime(context, hub.getParkTimeEnd().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
        // Strip a leading zero from the hour
        if(longTitleEndDate.charAt(0) == '0' && longTitleEndDate.charAt(1) != ':') {
            // Applies only to a two-digit hour, e.g. "09:30" becomes "9:30"; "0:15" is kept
            // because its second character is a colon.
            longTitleEndDate = longTitleEndDate.substring(1);
        }
        // The title is filled with the park end time; the message below with the time one minute
        // from now.
        String longTitle = resources.getString(R.string.timefencing_notification_head_back_title, longTitleEndDate);

        // Get Long Message
        String longMessageEndTime = DateUtils.formatDateTime(context, new Date().getTime() + 1 * 60 * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
        // Strip a leading zero from the hour
        if(longMessageEndTime.charAt(0) == '0' && longMessageEndTime.charAt(1) != ':') {
            longMessageEndTime = longMessageEndTime.substring(1);
        }
        String longMessage = resources.getString(R.string.timefencing_notification_head_back_message, longMessageEndTime);

        mBuilder.setSmallIcon(R.drawable.ic_stat_parking)
                .setContentTitle(longTitle)
                .setContentText(longMessage);

        // Set the message as ticker
        mBuilder.setTicker(longMessage);

        mBuilder.setLights(resources.getColor(R.color.notification_blink), 1000, 3000);

        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        // Sound depends on the user's head-back sound preference, default true; vibration and
        // lights are always set.
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(resources.getString(R.string.key_pref_notification_head_back_play_sound), true)) {
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);
        }
        log.info("Created Notification Head Back with sound");

        // Pass the Notification to the NotificationManager:
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        // Actually send the notification
        mNotificationManager.notify(NOTIFICATION_ID_HEAD_BACK, mBuilder.build());

        // Tracking the notification
        Tracker defaultGoogleAnalyticsTracker = ParkNowApplication.getInstance().getDefaultGoogleAnalyticsTracker();
        // Each posting sends an analytics event labelled by kind, followed by an empty screen-view
        // hit.
        defaultGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("notification")
                .setLabel("Time to head back")
                .build());

        defaultGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Adds an action for navigating to the parking location, also for Android Wear
     * @param context Application context
     */
    private void addRoutingActionToNotification(Context context, NotificationCompat.Builder mBuilder) {
        // Targets the stored parking location; one PendingIntent for the external navigation app
        // is shared by the phone action and the wearable action, which shows its own icon over a
        // background image with the app icon hidden.
        ServiceHub hub = ServiceHub.getInstance(context);
        ParkingLocation parkingLocation = hub.getParkingLocation();

        PendingIntent routingPendingIntent = PendingIntent.getActivity(context, 0, RoutingExternal.createNavigationAppIntent(parkingLocation.getLatitude(), parkingLocation.getLongitude()), 0);
        mBuilder.addAction(R.drawable.ic_action_noti_route, context.getString(R.string.timefencing_notification_action_navigate), routingPendingIntent);

        // Extension for android wear
        NotificationCompat.Action actionWear = new NotificationCompat.Action.Builder(R.drawable.ic_action_wear_route, context.getString(R.string.timefencing_notification_action_navigate), routingPendingIntent).build();

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

        wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wear_background));

        wearableExtender.addAction(actionWear);
        wearableExtender.setHintHideIcon(true);

        mBuilder.extend(wearableExtender);
    }

    /**
     * Creates the notification that your parking time is over
     * @param context Application context
     */
    private void createNotificationTooLate(Context context) {
        // Mirrors createNotificationHeadBack with the past-time action pair; clearing the
        // head-back notification here also resets its suppression flag.
        ServiceHub hub = ServiceHub.getInstance(context);
        // Remove the head back notification
        clearNotification(context, NOTIFICATION_ID_HEAD_BACK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);

        Resources resources = context.getResources();

        // Add a Pending Intent for opening the notification
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_NOTIFICATION_PASTTIME_CLICKED);
        PendingIntent clickPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(clickPendingIntent);

        mBuilder.setOnlyAlertOnce(true);

        // Add a Pending Intent for deleting the notification incl. the receiver
        intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_NOTIFICATION_PASTTIME_DELETED);
        PendingIntent deletePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(deletePendingIntent);

        addRoutingActionToNotification(context, mBuilder);


        // Prepare Notification
        // Get LongTitle
        String longTitle = resources.getString(R.string.timefencing_notification_too_late_title);

        // Get Long Message
        String longMessageEndTime = DateUtils.formatDateTime(context, hub.getParkTimeEnd().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
        // Strip a leading zero from the hour
        if(longMessageEndTime.charAt(0) == '0' && longMessageEndTime.charAt(1) != ':') {
            longMessageEndTime = longMessageEndTime.substring(1);
        }
        String longMessage = resources.getString(R.string.timefencing_notification_too_late_message, longMessageEndTime);

        mBuilder.setSmallIcon(R.drawable.ic_stat_parking)
                .setContentTitle(longTitle)
                .setContentText(longMessage);

        // Set the message as ticker
        mBuilder.setTicker(longMessage);


        mBuilder.setLights(resources.getColor(R.color.notification_blink), 1000, 3000);

        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        // Unlike the head-back notification, sound here ignores the user preference.
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5);

        // Pass the Notification to the NotificationManager:
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        // Actually send the notification
        mNotificationManager.notify(NOTIFICATION_ID_PAST_TIME, mBuilder.build());

        // Tracking the notification
        Tracker defaultGoogleAnalyticsTracker = ParkNowApplication.getInstance().getDefaultGoogleAnalyticsTracker();
        defaultGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("notification")
                .setLabel("Too late")
                .build());

        defaultGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Called by NotificationReceiver on tap or dismissal; checkDistance then skips head-back
     * postings until clearNotification resets the flag.
     */
    public static void noFurtherHeadBackNotificationsForNow() {
        noFurtherNotifications = true;
    }

}
