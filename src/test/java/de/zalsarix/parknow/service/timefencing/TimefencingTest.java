package de.zalsarix.parknow.service.timefencing;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.FenronorReceiver;
import de.zalsarix.parknow.service.ServiceHub;

/**
 * A parking-time end reaches TimefencingReceiver through ServiceHub's broadcast; the alarm it
 * schedules and the notifications it posts lead back into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TimefencingTest {

	private static final long MINUTE = 60 * 1000L;

	@Before
	public void parkedTenMinutesWalkAway() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		app().sendBroadcast(new Intent(FenronorReceiver.PARKING_EVENT).setPackage(app().getPackageName())
				.putExtra("Lat", 52.52).putExtra("Long", 13.405).putExtra("Accuracy", 8f).putExtra("Duration", 60L));
		idle();
		// What the route provider hands the hub once the walking time is known.
		final CurrentLocation walk = new CurrentLocation();
		walk.setDuration(10 * MINUTE);
		ServiceHub.getInstance(app()).updateRouteEvent(app(), walk);
		idle();
	}

	@Test
	public void headBackThenTooLateAndATapOpensTheApp() throws Exception {
		final ServiceHub hub = ServiceHub.getInstance(app());
		// 12 minutes left with a 10-minute walk and 5 minutes to spare: time to head back.
		hub.setParkTimeEnd(app(), new Date(System.currentTimeMillis() + 12 * MINUTE));
		hub.setParkTimeEndActive(app(), true);
		idle();

		final CharSequence headBack = shadowOf(notification(TimefencingReceiver.NOTIFICATION_ID_HEAD_BACK)).getContentTitle();
		assertTrue(headBack.toString().startsWith(app().getString(R.string.timefencing_notification_head_back_title, "")));
		final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(5 * MINUTE, alarm.triggerAtTime - SystemClock.elapsedRealtime());

		// The end passes before the alarm goes off. The app reads the host's wall clock, which a
		// test cannot move, so the end is moved instead.
		hub.setParkTimeEnd(app(), new Date(System.currentTimeMillis() - MINUTE));
		alarms().fireAlarm(alarm);
		idle();

		assertNull(notification(TimefencingReceiver.NOTIFICATION_ID_HEAD_BACK));
		final Notification tooLate = notification(TimefencingReceiver.NOTIFICATION_ID_PAST_TIME);
		assertEquals(app().getString(R.string.timefencing_notification_too_late_title), shadowOf(tooLate).getContentTitle().toString());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// A tap starts NotificationReceiver, which opens the app.
		tooLate.contentIntent.send();
		final Intent tap = AppProcess.lastStartedService(NotificationReceiver.class);
		Robolectric.buildService(NotificationReceiver.class, tap).create().startCommand(0, 1);
		idle();
		assertEquals(ParkNowActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hub.isParkTimeEndedUserInformed());
	}

	@Test
	public void theEndIsReportedWhileTheWalkingTimeIsUnknown() throws Exception {
		final ServiceHub hub = ServiceHub.getInstance(app());
		// The route lookup failed, so no walking time is known.
		hub.updateRouteEvent(app(), new CurrentLocation());
		hub.setParkTimeEnd(app(), new Date(System.currentTimeMillis() - MINUTE));
		hub.setParkTimeEndActive(app(), true);
		idle();

		assertNotNull(notification(TimefencingReceiver.NOTIFICATION_ID_PAST_TIME));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static Notification notification(int id) {
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		return notifications.getNotification(id);
	}
}
