/*
 * Applies a picked hour and minute to the Calendar being edited, clock-in or clock-out by the
 * activity's mode, then refreshes the shown time and the total-hours figure.
 */
package app.ui.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melnerio.consumer.activity.TimeSheetActivity;
import com.melnerio.consumer.fragment.TimeSheetClockFragment;

import java.util.Calendar;

public class TimeSheetTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final TimeSheetClockFragment fragment;

    public TimeSheetTimeListener(TimeSheetClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        TimeSheetActivity activity = fragment.activity;

        Calendar calendar = activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN
                ? activity.clockInTime
                : activity.clockOutTime;

        // HOUR_OF_DAY takes the picker's 0–23 hour; the date, seconds and milliseconds already in
        // the Calendar stay untouched.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        fragment.showCurrentTime(calendar.getTime());
        // Recomputed after the Calendar changes so the total reflects the new time.
        fragment.updateTotalHours();
    }
}
