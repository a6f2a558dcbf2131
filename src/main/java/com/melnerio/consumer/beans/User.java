/*
 * Mirrors the signed-in user's profile, login state, tokens and card fields into the default
 * SharedPreferences. The constructor loads every field with empty or false defaults, and
 * saveToPreferences writes them all back. logOut blanks the fields, saves, clears WebView cookies
 * and resyncs push topics. allowedEdit and canEnableInternalMode derive permissions from the
 * loaded fields. Each preference key in the constructor must match its key in saveToPreferences,
 * or a value will not survive a restart.
 */
package com.melnerio.consumer.beans;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;

import app.location.PushManager;
import app.location.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class User
{
	/**
	 * Preference key for csrfToken. persistToken with this key changes what the next User loads.
	 */
	public static final String CSRF_TOKEN = "csrf_token";
	public String email;
	public String password = "";              
	public boolean remember;
	public boolean loggedIn;
	public String token;
	public String firstName;
	public String lastName;
	public String phone;
	public String lastLogin;
	public String facebookAccessToken;
	public boolean loggedInThroughFacebook;
	public String cardNumber;
	public String cardName;
	public String primaryKey;
	public Boolean isStaff;
	public Set<String> groups;
	public String state;
	public String postalCode;
	public String language;
	public String emailAllowed;
	public String vehicleName;
	public String csrfToken;
	public String betaToken;
	public Date lastModifiedDate;
	public boolean emailConfirmed;
    public static final String BETA_TOKEN = "beta_melnerio";
	public static final String GROUP_COLLECTORS = "5"; //This is the group ID of Collectors
	/**
	 * Used for dt_modified_date on both load and save. It has no zone field, so the device's
	 * default zone applies.
	 */
	public static final String LAST_MODIFIED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public User() {
        // MelnerioApplication.instance must be set before any User is built.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
		email = settings.getString("email", "");
		password = settings.getString("password", "");
		token = settings.getString("token", "");
		firstName = settings.getString("first_name", "");
		lastName = settings.getString("last_name", "");
		phone = settings.getString("phone", "");
		lastLogin = settings.getString("last_login", "");
		primaryKey = settings.getString("primary_key", "");
		remember = settings.getBoolean("remember_user", false);
		loggedIn = settings.getBoolean("user_logged_in", false);
		facebookAccessToken = settings.getString("facebook_access_token", "");
		loggedInThroughFacebook = settings.getBoolean("user_logged_in_facebook", false);
		cardNumber = settings.getString("card_number", "");
		cardName = settings.getString("card_name", "");
		isStaff = settings.getBoolean("is_staff", false);
		// With no stored groups this falls back to a new empty set.
		groups = settings.getStringSet("groups", new HashSet<String>());
		state = settings.getString("state", "");
		postalCode = settings.getString("postal_code", "");
		language = settings.getString("language", "");
		emailAllowed= settings.getString("email_allowed", "false");
		vehicleName = settings.getString("vehicle_name", "");
		csrfToken = settings.getString(CSRF_TOKEN, "");
		betaToken = settings.getString(BETA_TOKEN, "");
		// A missing or malformed stored date lands in the catch and becomes now, so allowedEdit
		// then refuses edits for a day.
		try {
			lastModifiedDate = new SimpleDateFormat(LAST_MODIFIED_DATE_FORMAT)
					.parse(settings.getString("dt_modified_date", ""));
		} catch (ParseException e) {
			//If something goes wrong - just set the lastModified date to now
			lastModifiedDate = new Date();
		}

		emailConfirmed = settings.getBoolean("email_confirmed", false);
	}

    /**
     * Writes one string under the given key with apply. It does not touch the fields of any User
     * already built.
     */
    public static void persistToken(String tokenType, String tokenValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance).edit();
        editor.putString(tokenType, tokenValue).apply();
    }

	//Editing is allowed only once a day has passed since the last modification.
	public boolean allowedEdit(){

		// Allows the edit only when lastModifiedDate plus one day is strictly before now. Modified
		// at 10:00 Monday, edits open just after 10:00 Tuesday. Otherwise a toast explains the
		// refusal.
		Calendar c1 = Calendar.getInstance(); //Today's date
		Calendar c2 = Calendar.getInstance();
		c2.setTime(lastModifiedDate); //Last modified date.
		c2.add(Calendar.DATE,1); //Add one more day to it
		int dateCompare = c2.compareTo(c1);

		if(dateCompare == -1)
			return true;
		else {
			ToastUtils.showToast(R.string.not_allowed_to_edit, Toast.LENGTH_LONG);
			return false;
		}
	}

	public boolean canEnableInternalMode() {
		// The null check matters after logOut, which sets groups to null.
		return isStaff || (groups != null && groups.contains(GROUP_COLLECTORS));
	}

	/**
	 * Fields are blanked before saveToPreferences, so the stored copy is cleared as well.
	 * lastLogin, lastModifiedDate and emailConfirmed keep their values.
	 */
	public void logOut() {
		// First, clear user preferences
		if (loggedInThroughFacebook) {
			LoginManager.getInstance().logOut();
		}
		email = "";
		password = "";
		token = "";
		firstName = "";
		lastName = "";
		phone = "";
		primaryKey = "";
		remember = false;
		loggedIn = false;
		facebookAccessToken = "";
		loggedInThroughFacebook = false;
		cardNumber = "";
		cardName = "";
		isStaff = false;
		// Passing null to putStringSet removes the key, so the next constructor falls back to an
		// empty set.
		groups = null;
		state = "";
		postalCode = "";
		language = "";
		emailAllowed = "";
		vehicleName = "";
		csrfToken = "";
        betaToken = "";
		saveToPreferences();
		// Secondly, clear cookies from WebView instances
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

		MainActivity activity = MainActivity.activeInstance;
		// Push topic subscriptions are synced again now that the user state is cleared.
		PushManager.syncTopicSubscription();
	}

	/**
	 * Writes every field and applies asynchronously. Saving never updates lastModifiedDate;
	 * whatever value it holds is stored as it is.
	 */
	public void saveToPreferences(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance).edit();
		editor.putString("email", email);
		editor.putString("password", password);
		editor.putString("token", token);
		editor.putString("first_name", firstName);
		editor.putString("last_name", lastName);
		editor.putString("phone", phone);
		editor.putString("last_login", lastLogin);
		editor.putString("primary_key", primaryKey);
		editor.putBoolean("remember_user", remember);
		editor.putBoolean("user_logged_in", loggedIn);
		editor.putString("facebook_access_token", facebookAccessToken);
		editor.putBoolean("user_logged_in_facebook", loggedInThroughFacebook);
		editor.putString("card_number", cardNumber);
		editor.putString("card_name", cardName);
		editor.putBoolean("is_staff", isStaff);
		editor.putStringSet("groups", groups);
		editor.putString("state", state);
		editor.putString("postal_code", postalCode );
		editor.putString("language", language);
		editor.putString("email_allowed", emailAllowed);
		editor.putString("vehicle_name", vehicleName);
		editor.putString(CSRF_TOKEN, csrfToken);
        editor.putString(BETA_TOKEN, betaToken);
		editor.putString("dt_modified_date",
				new SimpleDateFormat(LAST_MODIFIED_DATE_FORMAT).format(lastModifiedDate));
		editor.putBoolean("email_confirmed", emailConfirmed);
		editor.apply();
	}


}// end of User.
