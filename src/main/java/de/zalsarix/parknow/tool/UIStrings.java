/*
 * Builds the text shown for the parking state. Distances use metric or imperial units, chosen by a
 * preference read once at construction. Durations become localized plural strings for minutes,
 * hours and days. createDurationString is the core, and the span-building methods embed its result
 * in a resource format and then bold the duration part. getParkTimeRemainingString also picks its
 * wording from Timefencing results and the walking duration in CurrentLocation, and colors the
 * duration by how close the deadline is. It can hand off to getShoppingTimeString.
 */
package de.zalsarix.parknow.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.CurrentLocation;
import de.zalsarix.parknow.service.timefencing.Timefencing;

import java.util.Date;

public class UIStrings {

    private final Context context;

    /**
     * Read only in the constructor and defaulting to true, so a changed preference takes effect
     * only in a new instance.
     */
    private final boolean metricUnit;

    public UIStrings(final Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        metricUnit = prefs.getBoolean(context.getString(R.string.key_pref_distance_metric_units), true);

    }

    /**
     * Metric picks among three formats at 1000 m and 10000 m, e.g. 2500 m passes km/1000 = 2.5 to
     * distance_kilometers_1. Imperial uses the same split at 1 and 10 miles.
     */
    public String getDistanceString(double distanceInMeters) {
        if (metricUnit) {
            if (distanceInMeters < 1000) {
                return context.getString(R.string.distance_meters, distanceInMeters);
            }
            if (distanceInMeters < 10000) {
                return context.getString(R.string.distance_kilometers_1, distanceInMeters / 1000);
            }
            return context.getString(R.string.distance_kilometers_10, distanceInMeters / 1000);
        }
        // Example: 5000 m / 1609.344 ≈ 3.11 miles, which selects distance_miles_1.
        double distanceInMiles = distanceInMeters / MILE_IN_METERS;
        if (distanceInMiles < 1) {
            return context.getString(R.string.distance_miles_0, distanceInMiles);
        }
        if (distanceInMiles < 10) {
            return context.getString(R.string.distance_miles_1, distanceInMiles);
        }
        return context.getString(R.string.distance_miles_10, distanceInMiles);
    }

    /**
     * Create a duration string (like 2h 30min)
     *
     * @param durationMillis   the duration as a long in millis
     * @param showRemaining    if true, the absolute values of the units are shown
     * @param shortDescription if true, the compact format strings are chosen
     * @return a formatted duration string
     */
    public String createDurationString(final Long durationMillis, final boolean showRemaining, final boolean shortDescription) {
        // A null duration formats as an empty string, which the span methods then bold as an empty
        // range.
        if (durationMillis == null) {
            return "";
        }
        Resources resources = context.getResources();
        Long millis;
        // Integer division truncates toward zero, so a small negative value would otherwise show
        // as 0 minutes. Shifting by a minute makes -30 s become -90 s, which gives -1 minute, so
        // any overrun shows at least one minute.
        if (durationMillis < 0) {
            millis = durationMillis - DateUtils.MINUTE_IN_MILLIS;
        } else {
            millis = durationMillis;
        }
        // Both parts keep the sign of millis, e.g. 9,000,000 ms gives 2 hours and 30 minutes, and
        // -9,000,000 ms gives -2 and -30.
        Long hours = millis / DateUtils.HOUR_IN_MILLIS;
        Long minutes = (millis % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;

        // Under an hour, only minutes are shown. The plural form is chosen by the absolute count,
        // while the printed number keeps its sign unless showRemaining strips it.
        if (hours == 0) {
            int minuteUnits = minutes.intValue();
            if (showRemaining) {
                minuteUnits = Math.abs(minuteUnits);
            }
            return resources.getQuantityString(R.plurals.minute, Math.abs(minuteUnits), minuteUnits);
        }
        int hourUnits = hours.intValue();
        if (showRemaining) {
            hourUnits = Math.abs(hourUnits);
        }
        // From 24 hours up, leftover minutes are dropped. Example: 27 h 40 min gives hourUnits 27,
        // days 1, hours 3.
        if (Math.abs(hourUnits) >= 24) {
            // Days permitted
            int days = hourUnits / 24;
            // hours is reused for the hours left after whole days.
            hours = Long.valueOf(hourUnits - 24 * days);
            if (hours == 0) {
                return resources.getQuantityString(R.plurals.day, Math.abs(days), days);
            }
            // shortDescription only switches the outer format, days_hours versus days_and_hours;
            // both receive the same abbreviated plurals.
            if (shortDescription) {
                return resources.getString(R.string.days_hours,
                        resources.getQuantityString(R.plurals.day_abbr, days, days),
                        resources.getQuantityString(R.plurals.hour_abbr, Math.abs(hours.intValue()), Math.abs(hours.intValue())));
            }
            return resources.getString(R.string.days_and_hours,
                    resources.getQuantityString(R.plurals.day_abbr, days, days),
                    resources.getQuantityString(R.plurals.hour_abbr, Math.abs(hours.intValue()), Math.abs(hours.intValue())));
        }
        // A whole number of hours uses the full hour plural with no minutes part.
        if (minutes == 0) {
            return resources.getQuantityString(R.plurals.hour, Math.abs(hourUnits), hourUnits);
        }
        // The compact format gets raw numbers, while the long format gets abbreviated plural
        // phrases.
        if (shortDescription) {
            return resources.getString(R.string.hours_minutes, hourUnits, Math.abs(minutes.intValue()));
        }
        return resources.getString(R.string.hours_and_minutes,
                resources.getQuantityString(R.plurals.hour_abbr, hourUnits, hourUnits),
                resources.getQuantityString(R.plurals.minute_abbr, Math.abs(minutes.intValue()), Math.abs(minutes.intValue())));
    }

    /**
     * The wording depends on the case: overdue, no walking estimate, too late to walk back, time
     * to head back, or time left for shopping. The last two return early without spans.
     */
    public CharSequence getParkTimeRemainingString(Date parkTimeEnd, CurrentLocation currentLocation) {
        Resources resources = context.getResources();
        long timeToParkEnd = Timefencing.getRemainingParkTime(parkTimeEnd.getTime());
        String finalString;
        String timeInfoString;
        // More than six seconds past the end counts as overdue; showRemaining drops the minus sign
        // from the shown duration.
        if (timeToParkEnd <= -6000) {
            // parking time is over
            timeInfoString = createDurationString(timeToParkEnd, true, false);
            finalString = resources.getString(R.string.widget_parking_past_time_limit, timeInfoString);
        } else if (currentLocation == null || currentLocation.getDuration() == null) {
            timeInfoString = createDurationString(timeToParkEnd, true, false);
            finalString = resources.getString(R.string.widget_parking_until, timeInfoString);
        } else {
            // Below zero, walking back cannot arrive in time, so the shortfall is shown as a
            // positive duration.
            long remainingTimeBeforeHeadingBack = Timefencing.getRemainingTimeBeforeHeadingBack(parkTimeEnd.getTime(), currentLocation.getDuration());
            if (remainingTimeBeforeHeadingBack < 0) {
                timeInfoString = createDurationString(Math.abs(remainingTimeBeforeHeadingBack), true, false);
                finalString = resources.getString(R.string.widget_parking_return_toolate, timeInfoString);
            } else if (remainingTimeBeforeHeadingBack <= Timefencing.TIME_BUFFER) {
                return resources.getString(R.string.widget_parking_return);
            } else {
                // With more spare time than the buffer, the shopping-time wording is used instead.
                return getShoppingTimeString(currentLocation, parkTimeEnd);
            }
        }

        // Locates the duration inside the formatted sentence so that only that part is styled.
        int startIndex = finalString.indexOf(timeInfoString);
        int endIndex = startIndex + timeInfoString.length();
        Spannable spResult = new SpannableString(finalString);
        spResult.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The overdue branch always has timeToParkEnd at or below -6000, so it always gets the
        // critical color.
        if (timeToParkEnd <= DateUtils.MINUTE_IN_MILLIS) {
            // at most 1 minute left -> critical color
            int colorId = resources.getColor(R.color.time_critical);
            spResult.setSpan(new ForegroundColorSpan(colorId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (currentLocation == null || currentLocation.getDuration() == null) {
            if (timeToParkEnd <= Timefencing.TIME_BUFFER) {
                // at most 5 minutes left -> warning color
                int colorId = resources.getColor(R.color.time_warn);
                spResult.setSpan(new ForegroundColorSpan(colorId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Spare time subtracts the walk back, e.g. 20 min left with a 17 min walk leaves 3
            // min, which is then compared with the buffer.
            long timeSpare = timeToParkEnd - currentLocation.getDuration();
            if (timeSpare <= Timefencing.TIME_BUFFER) {
                // at most 5 minutes to spare -> warning color
                int colorId = resources.getColor(R.color.time_warn);
                spResult.setSpan(new ForegroundColorSpan(colorId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spResult;
    }

    public CharSequence getParkingSinceString(Date parkingSinceDate) {
        String startText = context.getResources().getString(R.string.widget_parking_since);
        // Elapsed time since parking is passed with showRemaining false; for a past date it is
        // positive.
        String parkingSinceString = createDurationString((new Date()).getTime() - parkingSinceDate.getTime(), false, false);
        // The bold span starts right after the prefix, because the duration is appended directly
        // to it.
        int start = startText.length();
        int end = start + parkingSinceString.length();
        SpannableString spResult = new SpannableString(startText + parkingSinceString);
        spResult.setSpan(new StyleSpan(Typeface.BOLD), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spResult;
    }

    public CharSequence getShoppingTimeString(CurrentLocation currentLocation, Date parkTimeEnd) {
        Resources resources = context.getResources();
        // Timefencing derives the shopping time from the park end and the walking duration; a null
        // result formats as an empty string.
        Long remainingShoppingTime = Timefencing.getRemainingShoppingTime(parkTimeEnd.getTime(), currentLocation.getDuration());
        String durationString = createDurationString(remainingShoppingTime, false, false);
        String finalString = resources.getString(R.string.widget_shopping, durationString);
        int startIndex = finalString.indexOf(durationString);
        int endIndex = startIndex + durationString.length();
        SpannableString spResult = new SpannableString(finalString);
        spResult.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spResult;
    }

    /**
     * Concatenates prefix, walking duration and suffix, and bolds only the middle part; a null
     * duration yields empty bold text.
     */
    public CharSequence getTimeToCar(CurrentLocation currentLocation) {
        Resources resources = context.getResources();
        String startText = resources.getString(R.string.widget_on_foot);
        String endText = createDurationString(currentLocation.getDuration(), false, false);
        int start = startText.length();
        int end = start + endText.length();
        SpannableString spResult = new SpannableString(startText + endText + resources.getString(R.string.widget_on_foot_to));
        spResult.setSpan(new StyleSpan(Typeface.BOLD), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spResult;
    }

    /**
     * Length of the international mile, used to convert meters for the imperial branch.
     */
    private static final double MILE_IN_METERS = 1609.344;
}
