/*
 * Handles the result of a Facebook login. Cancel and error show a toast and report failure to the
 * LoginResultListener. On success, if "email" is among the permissions the result reports as
 * recently granted, a Graph "me" request is sent and MeCallback reports the outcome. Otherwise a
 * dialog asks the user to grant the permission again or log out, and this class calls neither
 * listener method.
 */
package app.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.melnerio.abm.R;

public final class LoginCallback implements FacebookCallback<LoginResult> {
    public final Activity activity;
    public final LoginResultListener listener;

    public LoginCallback(Activity activity, LoginResultListener loginResultListener) {
        this.activity = activity;
        this.listener = loginResultListener;
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(this.activity.getString(R.string.login_failed), Toast.LENGTH_LONG);
        this.listener.onLoginFailed();
    }

    @Override
    public void onError(FacebookException facebookException) {

        ToastUtils.showToast(
                (this.activity.getString(R.string.login_failed) + " - " + facebookException.getLocalizedMessage()), Toast.LENGTH_LONG);
        this.listener.onLoginFailed();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String str = "email";
        if (loginResult.getRecentlyGrantedPermissions().contains(str)) {
            GraphRequest newMeRequest = GraphRequest
                    .newMeRequest(loginResult.getAccessToken(), new MeCallback(this.activity, loginResult, this.listener));
            Bundle bundle = new Bundle();
            // The requested fields include email, which MeCallback reads into the saved User.
            bundle.putString("fields", "id,name,email,friends");
            newMeRequest.setParameters(bundle);

            // A NullPointerException from executeAsync is only printed, and in that case neither
            // listener method runs.
            try {
                newMeRequest.executeAsync();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {

            final Activity activity = this.activity;

            // "Yes" restarts the login asking for "email" through PermissionRequestListener, and
            // "No" logs out through LogoutClickListener. Both receive the same permission name
            // shown in the dialog text.
            PermissionRequestListener retryListener = new PermissionRequestListener(activity, str);
            LogoutClickListener logoutListener = new LogoutClickListener(activity, str);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // request the permission again
            builder.setTitle(activity.getString(R.string.fb_permission_require))
                    .setMessage(String.format(activity.getString(R.string.add_permission_message), str))
                    .setPositiveButton(activity.getString(R.string.fb_permission_require_yes), retryListener)
                    .setNegativeButton(activity.getString(R.string.fb_permission_require_no), logoutListener);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            ToastUtils.showToast(this.activity.getString(R.string.login_failed_because_of_email), Toast.LENGTH_LONG);
        }
    }
}
