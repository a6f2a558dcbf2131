/*
 * Dialog button handler that logs the user out of Facebook, shows a toast naming the needed
 * permission and closes the dialog. LoginCallback uses it as the negative button when email was
 * not granted.
 */
package app.location;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.melnerio.abm.R;

public final class LogoutClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String permission;

    public LogoutClickListener(final Activity activity, final String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        LoginManager.getInstance().logOut();
        ToastUtils.showToast(String.format(this.activity.getString(R.string.need_permission_message), this.permission), Toast.LENGTH_LONG);
        dialogInterface.dismiss();
    }

}
