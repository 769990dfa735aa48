// Stand-in for the AOSP datetimepicker library's TimePickerDialog (com.android.datetimepicker), which no
// package registry serves. A plain dialog fragment around the platform's TimePicker, built from the app's
// layout time_picker_dialog.
package com.android.datetimepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import de.zalsarix.parknow.R;

/**
 * Lets the user pick a time of day; on the done button the listener gets the hour and minute and the
 * dialog closes.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    private OnTimeSetListener onTimeSetListener;

    /**
     * The callback for the time the user picked.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog() {
        // Fragments need a public no-argument constructor.
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.initialize(callback, hourOfDay, minute, is24HourMode);
        return dialog;
    }

    /**
     * Sets the listener and the time first shown; for subclasses made with their own constructor.
     * Call it before the dialog is shown.
     */
    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        onTimeSetListener = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
        setArguments(args);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_picker_dialog, container, false);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        Bundle args = getArguments();
        if (args != null) {
            timePicker.setIs24HourView(args.getBoolean(KEY_IS_24_HOUR_VIEW));
            // A recreated dialog keeps the time the picker restores from its saved state.
            if (savedInstanceState == null) {
                timePicker.setCurrentHour(args.getInt(KEY_HOUR_OF_DAY));
                timePicker.setCurrentMinute(args.getInt(KEY_MINUTE));
            }
        }

        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits a value still being typed into the picker.
                timePicker.clearFocus();
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                }
                dismiss();
            }
        });
        return view;
    }
}
