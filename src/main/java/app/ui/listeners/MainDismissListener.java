/*
 * Dismisses whichever dialog was clicked; the main activity passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.melnerio.consumer.activity.MainActivity;

public class MainDismissListener implements DialogInterface.OnClickListener {
    public MainDismissListener(final MainActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
