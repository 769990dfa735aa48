/*
 * Time picker dialog from the datetimepicker library whose only change is relabelling the done
 * button with an app string; layout and behaviour otherwise come from the library.
 */
package de.zalsarix.parknow.timepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.datetimepicker.time.TimePickerDialog;

import de.zalsarix.parknow.R;

/**
 * Class for Time Picker
 */
public class ParkTimePickerDialog extends TimePickerDialog {

    /**
     * create view
     * { @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle) }
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView must run first because it inflates the library layout; this lookup
        // relies on that layout containing a button with the id done_button.
        Button btnDone = (Button) view.findViewById(R.id.done_button);
        btnDone.setText(view.getContext().getResources().getString(R.string.action_park_end_time_done_label));

        return view;
    }

}
