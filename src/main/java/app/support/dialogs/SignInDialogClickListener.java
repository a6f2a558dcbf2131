package app.support.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnerio.consumer.activity.LoginActivity;

/**
 * The sign-in button of a "please sign in" prompt: opens the sign-in screen.
 */
public class SignInDialogClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public SignInDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        dialog.dismiss();
    }
}
