package de.zalsarix.parknow.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.zalsarix.parknow.R;

/**
 * The words the card, the widget and the notifications show for distances and durations.
 */
@RunWith(RobolectricTestRunner.class)
public class UIStringsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void distancesChangeTheirStepAtOneAndTenUnits() {
		final UIStrings metric = new UIStrings(context);
		assertEquals("850 m", metric.getDistanceString(850));
		assertEquals("2.5 km", metric.getDistanceString(2500));
		assertEquals("25 km", metric.getDistanceString(25000));

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.key_pref_distance_metric_units), false).commit();
		final UIStrings imperial = new UIStrings(context);
		assertEquals("0.50 mi", imperial.getDistanceString(804.672));
		assertEquals("1.5 mi", imperial.getDistanceString(2414.016));
	}

	@Test
	public void durationsShowMinutesHoursAndDays() {
		final UIStrings strings = new UIStrings(context);
		final long minute = 60_000L, hour = 60 * minute;
		assertEquals("1 minute", strings.createDurationString(minute, false, false));
		assertEquals("1 h 30 min", strings.createDurationString(hour + 30 * minute, false, false));
		assertEquals("1:30 h", strings.createDurationString(hour + 30 * minute, false, true));
		assertEquals("2 days", strings.createDurationString(48 * hour, false, false));
		assertEquals("2 d and 2 h", strings.createDurationString(50 * hour, false, false));
		// A started minute past the end counts as a whole one.
		assertEquals("-1 minute", strings.createDurationString(-30_000L, false, false));
		assertEquals("1 minute", strings.createDurationString(-30_000L, true, false));
	}
}
