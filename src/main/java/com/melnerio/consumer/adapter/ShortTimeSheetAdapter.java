package com.melnerio.consumer.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.jalteren.sdk.utils.UserPreferences;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.beans.TimeSheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.search.suggest.DateFormattingAdapter;

/**
 * The entries of one day, in short: clock-in, clock-out and hours.
 */
public class ShortTimeSheetAdapter {

    /**
     * A dialog with the entries clocked in on the day of its "date_to_show" argument.
     */
    public static class AllTimeSheetDateFragment extends DialogFragment {

        public final MelnerioActivity activity;
        public final List<TimeSheet> timeSheets;

        public AllTimeSheetDateFragment() {
            this(null, new ArrayList<TimeSheet>());
        }

        public AllTimeSheetDateFragment(MelnerioActivity activity, List<TimeSheet> timeSheets) {
            this.activity = activity;
            this.timeSheets = timeSheets;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String day = DateFormattingAdapter.dateFormat.format((Date) getArguments().getSerializable("date_to_show"));
            List<String> rows = new ArrayList<>();
            for (TimeSheet timeSheet : timeSheets) {
                if (DateFormattingAdapter.dateFormat.format(timeSheet.getClockIn()).equals(day)) {
                    Date out = timeSheet.getClockOut();
                    rows.add(DateFormattingAdapter.timeFormat.format(timeSheet.getClockIn()) + " - "
                            + (out != null ? DateFormattingAdapter.timeFormat.format(out) + "  " + UserPreferences.formatDuration(out, timeSheet.getClockIn()) : ""));
                }
            }
            return new AlertDialog.Builder(getActivity()).setTitle(day).setItems(rows.toArray(new String[0]), null).create();
        }
    }
}
