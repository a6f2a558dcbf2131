/*
 * Handles a tap in the call chooser dialog by dialing the phone number at the chosen position,
 * using the activity the dialog belongs to.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.melnerio.consumer.activity.ParkableDetailsActivity;

public class AmenityChoiceListener implements DialogInterface.OnClickListener {
    public final ParkableDetailsActivity.CallChooserDialog dialog;

    public AmenityChoiceListener(final ParkableDetailsActivity.CallChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ParkableDetailsActivity.dialPhoneNumber(this.dialog.activity, which);
    }
}
