/*
 * Dismisses the clicked dialog on the timer screen; the timer activity given to the constructor is
 * not stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.melnerio.consumer.activity.TimerActivity;

public class TimerDismissListener implements DialogInterface.OnClickListener {
    public TimerDismissListener(final TimerActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
