/*
 * Sends the user from a dialog on the parkable details screen to the login screen, then dismisses
 * that dialog; the details activity is not finished and stays on the back stack.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.melnerio.consumer.activity.LoginActivity;
import com.melnerio.consumer.activity.ParkableDetailsActivity;

public class LoginRedirectListener implements DialogInterface.OnClickListener {
    public final ParkableDetailsActivity activity;

    public LoginRedirectListener(final ParkableDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
