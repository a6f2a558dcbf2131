/*
 * Applies a picked date to the Calendar the timesheet activity is editing, clockInTime in clock-in
 * mode and clockOutTime in any other mode. It then redraws the shown time and tells the time
 * picker popup that a date was chosen.
 */
package app.ui.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melnerio.consumer.activity.TimeSheetActivity;
import com.melnerio.consumer.fragment.TimeSheetClockFragment;

import core.lib.app.widget.TimePickerPopup;

import java.util.Calendar;

public class TimeSheetDateListener implements DatePickerDialog.OnDateSetListener {
    public final TimeSheetClockFragment fragment;
    public final TimePickerPopup refresher;

    public TimeSheetDateListener(TimeSheetClockFragment fragment, TimePickerPopup refresher) {
        this.fragment = fragment;
        this.refresher = refresher;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TimeSheetActivity activity = fragment.activity;

        // The activity's own Calendar is changed in place, so its stored clock time updates
        // directly.
        Calendar calendar = activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN
                ? activity.clockInTime
                : activity.clockOutTime;

        calendar.set(Calendar.YEAR, year);
        // DatePicker months are zero-based like Calendar.MONTH, e.g. March arrives as 2; the hour
        // and minute already set are kept.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        fragment.showCurrentTime(calendar.getTime());
        refresher.onDatePicked();
    }
}
