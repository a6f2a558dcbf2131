/*
 * Receives the Graph "me" profile after a Facebook login. If the activity is still running and a
 * JSON object came back, it saves a new User with the email, the access token and a Facebook-login
 * flag, then reports success. Otherwise it logs out of Facebook and reports failure.
 */
package app.location;

import android.app.Activity;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melnerio.consumer.beans.User;

import org.json.JSONObject;

public final class MeCallback implements GraphRequest.GraphJSONObjectCallback {

    public final Activity activity;
    public final LoginResult loginResult;
    public final LoginResultListener listener;

    public MeCallback(Activity activity, LoginResult loginResult, LoginResultListener loginResultListener) {
        this.activity = activity;
        this.loginResult = loginResult;
        this.listener = loginResultListener;
    }

    @Override
    public void onCompleted(JSONObject jSONObject, GraphResponse graphResponse) {
        if (!this.activity.isFinishing() && jSONObject != null) {
            User user = new User();
            // optString returns an empty string when email is absent, so the saved email can be
            // empty.
            user.email = jSONObject.optString("email");
            user.facebookAccessToken = this.loginResult.getAccessToken().getToken();
            user.loggedInThroughFacebook = true;
            user.saveToPreferences();
            this.listener.onLoginSuccess();
            return;
        }
        LoginManager.getInstance().logOut();
        this.listener.onLoginFailed();
    }
}
