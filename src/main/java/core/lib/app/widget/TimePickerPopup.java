package core.lib.app.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * A 24-hour picker for a duration in hours and minutes, or for the time of day of a date,
 * starting at the given values.
 */
public class TimePickerPopup extends TimePickerDialog {

    public TimePickerPopup(Context context, int hours, int minutes, OnTimeSetListener listener,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, listener, hours, minutes, true);
        setOnCancelListener(cancelListener);
    }

    public TimePickerPopup(Context context, Calendar time, OnTimeSetListener listener) {
        this(context, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), listener, null);
    }

    /** Shown once the date of the same entry has been picked. */
    public void onDatePicked() {
        show();
    }
}
