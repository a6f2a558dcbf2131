/*
 * Persists the authentication session and sign-in details in a private SharedPreferences file, and
 * keeps the current SessionToken in memory. getSession returns the cached token or rebuilds one
 * from stored keys; saveSession writes or wipes those keys; clearAccessToken drops only the access
 * part. Every method is synchronized on the store, and writes use apply, so they reach disk
 * asynchronously. The first construction copies an older preferences file in once.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class AuthenticationStore {

  /**
   * In-memory copy of the session; null means getSession must rebuild it from preferences.
   */
  public SessionToken sessionToken;
  public final SharedPreferences preferences;

  public AuthenticationStore(Context context) {
    preferences = context.getSharedPreferences("jalteren_sdk_auth_preferences", Context.MODE_PRIVATE);
    // Conversion from the old preferences
    if(!preferences.getBoolean("jalteren_sdk_auth_preferences_converted", false)) {
      SharedPreferences oldPrefs = context.getSharedPreferences("auth_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      // Clears the new file first, so after the copy it holds exactly the old entries.
      editor.clear();
      // Each entry is copied under its own key with the put method matching its value type.
      for (Map.Entry<String, ?> entry : oldPrefs.getAll().entrySet()){
        Object value = entry.getValue();
        String key = entry.getKey();
        if (value instanceof String)
          editor.putString(key, (String) value);
        else if (value instanceof Set)
          editor.putStringSet(key, (Set<String>) value);
        else if (value instanceof Integer)
          editor.putInt(key, (int) value);
        else if (value instanceof Long)
          editor.putLong(key, (long) value);
        else if (value instanceof Float)
          editor.putFloat(key, (float) value);
        else if (value instanceof Boolean)
          editor.putBoolean(key, (boolean) value);
      }
      editor.apply();
      // The flag is set only after the copied entries are applied, and its presence skips the
      // migration on later constructions.
      preferences.edit().putBoolean("jalteren_sdk_auth_preferences_converted", true).apply();
    }
  }

  /**
   * A null session wipes every token and user key, including sign-in name, profile and avatar. A
   * non-null session writes the tokens and IDs but leaves those user keys untouched, and it must
   * have accessToken set.
   */
  public synchronized void saveSession(SessionToken sessionToken) {
    this.sessionToken = sessionToken;
    if (sessionToken == null) {
      preferences.edit()
          .remove("access_token")
          .remove("access_token_expiry")
          .remove("refresh_token")

          .remove("oauth_token")
          .remove("user_id")
          .remove("device_id")
          .remove("user_signed_in")
          .remove("user_sign_in_name")
          .remove("user_password_set")
          .remove("user_profile_name")
          .remove("user_avatar_id")

          .apply();
    } else {
      preferences.edit()
          .putString("refresh_token", sessionToken.refreshToken)
          .putString("access_token", sessionToken.accessToken.token)
          .putLong("access_token_expiry", sessionToken.accessToken.getExpiryDate() != null ? sessionToken.accessToken.getExpiryDate().getTime(): -1)
          .putString("user_id", sessionToken.userId)
          .putString("device_id", sessionToken.deviceId)
          .apply();
    }

  }

  /**
   * Always returns a non-null SessionToken. With nothing stored, its refresh token, access token
   * string and IDs are all null, which callers read as no session.
   */
  public synchronized SessionToken getSession() {
    if(sessionToken != null)
      return sessionToken;

    String refreshToken = preferences.getString("refresh_token", null);
    String accessToken = preferences.getString("access_token", null);
    Long expiresIn = preferences.getLong("access_token_expiry", -1);
    Date expiredDate = null;
    // Only positive epoch milliseconds become a date, so -1 or 0 give a null expiry, which
    // getAccessToken treats as expired.
    if(expiresIn > 0)
      expiredDate = new Date(expiresIn);
    String userId = preferences.getString("user_id", null);
    String deviceId = preferences.getString("device_id", null);

    sessionToken = new SessionToken(refreshToken, new ExpiringToken(accessToken, expiredDate), userId, deviceId);
    return sessionToken;
  }

  public synchronized void clearAccessToken() {
    // The refresh token and the user and device IDs remain, so the next getSession rebuilds a
    // session with a refresh token but no access token.
    sessionToken = null;
    preferences.edit()
        .remove("access_token")
        .remove("access_token_expiry")
        .apply();
  }

  public synchronized String getUserId() {
    return preferences.getString("user_id", null);
  }

  public synchronized void setSignedIn(boolean signedIn) {
    preferences.edit().putBoolean("user_signed_in", signedIn).apply();
  }

  public synchronized void setSignInName(String signInName) {
    // A null name removes the key, since SharedPreferences treats putString with null as remove;
    // an empty string leaves the stored name unchanged.
    if (signInName == null || signInName.length() > 0) {
      preferences.edit().putString("user_sign_in_name", signInName).apply();
    }
  }

  public synchronized void setPasswordSet(boolean passwordSet) {
    preferences.edit().putBoolean("user_password_set", passwordSet).apply();
  }

  public synchronized void setProfileName(String profileName) {
    // Null or empty removes the key rather than storing an empty name.
    if (TextUtils.isEmpty(profileName)) {
      preferences.edit()
          .remove("user_profile_name")
          .apply();
    } else {
      preferences.edit()
          .putString("user_profile_name", profileName)
          .apply();
    }
  }

  public synchronized void setAvatarId(String avatarId) {
    if (TextUtils.isEmpty(avatarId)) {
      preferences.edit()
          .remove("user_avatar_id")
          .apply();
    } else {
      preferences.edit()
          .putString("user_avatar_id", avatarId)
          .apply();
    }
  }

  /**
   * This class only reads and removes oauth_token; it never writes it.
   */
  public synchronized String getOauthToken() {
    return preferences.getString("oauth_token", null);
  }
}
