package core.lib.app.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A 24-hour picker for a duration in hours and minutes, starting at the given values.
 */
public class TimePickerPopup extends TimePickerDialog {

    public TimePickerPopup(Context context, int hours, int minutes, OnTimeSetListener listener,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, listener, hours, minutes, true);
        setOnCancelListener(cancelListener);
    }
}
