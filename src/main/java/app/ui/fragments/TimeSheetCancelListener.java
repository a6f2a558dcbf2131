/*
 * Cancel handler for a timesheet dialog that takes no action, leaving all timesheet state
 * unchanged; the fragment argument is not stored.
 */
package app.ui.fragments;

import android.content.DialogInterface;

import com.melnerio.consumer.fragment.TimeSheetClockFragment;

public class TimeSheetCancelListener implements DialogInterface.OnCancelListener {
    public TimeSheetCancelListener(TimeSheetClockFragment fragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // do nothing
    }
}
