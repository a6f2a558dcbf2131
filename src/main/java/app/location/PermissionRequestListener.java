/*
 * Dialog button handler that starts a new Facebook login asking only for the stored read
 * permission. LoginCallback uses it with "email" as the positive button when that permission was
 * missing.
 */
package app.location;

import android.app.Activity;
import android.content.DialogInterface;

import com.facebook.login.LoginManager;

import java.util.Arrays;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String permission;

    public PermissionRequestListener(final Activity activity, final String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
    }

}
