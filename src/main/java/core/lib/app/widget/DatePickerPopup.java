package core.lib.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker that opens on the given day.
 */
public class DatePickerPopup extends DatePickerDialog {

    public DatePickerPopup(Context context, Calendar date, OnDateSetListener listener) {
        super(context, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }
}
