package app.client.core.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melnerio.abm.R;

import java.util.Calendar;

import app.common.core.ui.CalendarPicker;

/** Picks a date and a time, starting from the given ones; its listener gets OK or Cancel. */
@SuppressLint("ValidFragment")
public class DateSelectionDialog extends DialogFragment implements CalendarPicker {

    public final String title;
    public final Calendar start;
    public DialogInterface.OnClickListener listener;
    public DatePicker datePicker;
    public TimePicker timePicker;

    public DateSelectionDialog(String title, Calendar start) {
        this.title = title;
        this.start = start;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.date_selection_dialog, null);
        datePicker = view.findViewById(R.id.date_picker);
        timePicker = view.findViewById(R.id.time_picker);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create();
    }

    @Override
    public Calendar getCalendar() {
        Calendar chosen = (Calendar) start.clone();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        return chosen;
    }
}
