package de.zalsarix.parknow.homescreen;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.EnableService;
import de.zalsarix.parknow.service.FenronorReceiver;
import de.zalsarix.parknow.service.ServiceHub;

/**
 * A placed widget follows ServiceHub's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenWidgetTest {

	private static final int WIDGET_ID = 7;

	private ShadowAppWidgetManager widgets;

	@Before
	public void placeWidget() throws Exception {
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
		widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app(), HomescreenWidget.class));
		ServiceHub.getInstance(app());
		idle();
	}

	@Test
	public void showsANewParkingThenTheDeparture() {
		detected(FenronorReceiver.PARKING_EVENT);
		assertEquals("52.5200000, 13.4050000", text(R.id.text3));

		detected(FenronorReceiver.DEPART_EVENT);
		assertEquals(app().getString(R.string.widget_parking_departed), text(R.id.text));
	}

	@Test
	public void showsWhyDetectionIsOff() {
		AppProcess.setGpsEnabled(false);
		app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		idle();

		assertEquals(app().getString(R.string.widget_disabled_nohighaccuracy), text(R.id.text));
	}

	@Test
	public void switchingDetectionOnFromTheWidgetShowsItOn() {
		ServiceHub.getInstance(app()).setEnabledByUser(app(), false);
		idle();
		assertEquals(app().getString(R.string.widget_disabled_byuser), text(R.id.text));

		widgets.getViewFor(WIDGET_ID).findViewById(R.id.text).performClick();
		Robolectric.buildService(EnableService.class, AppProcess.lastStartedService(EnableService.class)).create().startCommand(0, 1);
		idle();

		assertEquals(app().getString(R.string.widget_parking_no_info), text(R.id.text));
	}

	/** What the parking detection sends. */
	private static void detected(String event) {
		app().sendBroadcast(new Intent(event).setPackage(app().getPackageName())
				.putExtra("Lat", 52.52).putExtra("Long", 13.405).putExtra("Accuracy", 8f).putExtra("Duration", 60L));
		idle();
	}

	private String text(int id) {
		return ((TextView) widgets.getViewFor(WIDGET_ID).findViewById(id)).getText().toString();
	}
}
