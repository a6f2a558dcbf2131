/*
 * Decides when to show the rating prompt and sends feedback email. All counters and flags live in
 * a private preferences file named "rate_me_maybe". The dialog and the dialog fragment both write
 * to that file. maybeShowPrompt is meant to be called once per launch: it counts launches, records
 * the first launch time and opens a RateMeDialog when the launch and day thresholds and the
 * reminder spacing are met. Either choice in the dialog sets the "don't show again" flag, which
 * makes later calls return at once.
 */
package app.support.rateme;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MelnerioActivity;

import app.location.ToastUtils;
import app.support.AppConfig;

public class RateMeManager implements RateMeDialog.RateMeListener {
    public MelnerioActivity activity;
    public SharedPreferences prefs;

    /**
     * Thresholds default to 0, so with no changes the prompt appears on the first qualifying call.
     */
    public int launchThreshold = 0;
    public int daysThreshold = 0;
    public int remindLaunches = 0;
    public int remindDays = 0;
    public Boolean sendFeedbackOnCancel = true;
    public Boolean showWithoutStore = false;

    public RateMeManager(MelnerioActivity mainActivity) {
        this.activity = mainActivity;
        prefs = this.activity.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
    }

    /**
     * Sets the "don't show again" flag, then opens an email app addressed to
     * AppConfig.feedbackEmail, with the app version and device model in the subject and body.
     */
    public void sendFeedbackEmail() {
        // auto hide this functionality on feedback
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
        editor.commit();

        PackageInfo pi = null;
        try {
            pi = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String body = "\n" +
                "________" +
                "\n" + MelnerioApplication.instance.getString(R.string.type_in_your_message_above) + "\n\n" +
                this.activity.getString(R.string.melnerio_app_name) + " " + pi.versionName + " " +
                pi.versionCode +
                " (" + Build.MODEL +
                " Android " + Build.VERSION.RELEASE + ")";
        Uri uri = Uri.fromParts("mailto", AppConfig.feedbackEmail, null);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; if none exists, a
        // toast is shown instead.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                this.activity.getString(R.string.melnerio_app_name) + " " + pi.versionName + " for android");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            this.activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.no_email_app, Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns early without counting when the user has opted out, or when the Play Store package
     * is missing and showWithoutStore is false.
     */
    public void maybeShowPrompt() {
        boolean dontShowAgain = prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false);
        if (dontShowAgain) return;

        // only prompt when the Play Store is installed, unless forced
        PackageManager pm = this.activity.getPackageManager();
        boolean autoInstalledFromStore;
        try {
            pm.getApplicationInfo("com.android.vending", 0);
            autoInstalledFromStore = true;
        } catch (PackageManager.NameNotFoundException e) {
            autoInstalledFromStore = false;
        }

        if (!autoInstalledFromStore && !showWithoutStore) return;

        // Every edit below goes into this one editor, and each branch commits it, so the counters
        // are saved whether or not the prompt shows.
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        int launch_count = prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0) + 1;
        editor.putInt("PREF_TOTAL_LAUNCH_COUNT", launch_count);

        // Get date of absolute first launch
        long now = System.currentTimeMillis();
        long date_firstLaunch = prefs.getLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = now;
            editor.putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", now);
        }

        // Get date of last prompt
        long date_lastPrompt = prefs.getLong("PREF_TIME_OF_LAST_PROMPT", 0);

        // Increment launches since last prompt
        int launches_since_last_prompt = prefs.getInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0) + 1;
        editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", launches_since_last_prompt);

        // Wait at least n launches and n days before opening
        if (launch_count >= launchThreshold && (now - date_firstLaunch) >= (daysThreshold * DateUtils.DAY_IN_MILLIS)) {
            // A last prompt time of 0 means the user was never prompted, so the reminder spacing
            // only applies after the first prompt; after that, remindLaunches calls and remindDays
            // days must both pass.
            if (date_lastPrompt == 0 || (launches_since_last_prompt >= remindLaunches && (now - date_lastPrompt) >= (remindDays * DateUtils.DAY_IN_MILLIS))) {
                editor.putLong("PREF_TIME_OF_LAST_PROMPT", now);
                // Resetting this counter restarts the reminder count from the prompt just shown.
                editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0);
                editor.commit();

                FragmentManager fragmentManager = this.activity.getFragmentManager();
                // The tag check stops a second dialog from being added while one is already
                // attached, such as a retained instance after rotation.
                if (fragmentManager.findFragmentByTag("rmmFragment") == null) {
                    RateMeDialog fragment = new RateMeDialog();
                    fragment.iconRes = 0;
                    String myTitle = this.activity.getString(R.string.rate);
                    PackageManager appPackageManager = this.activity.getApplicationContext().getPackageManager();
                    try {
                        String applicationName = (String) appPackageManager.getApplicationLabel(appPackageManager.getApplicationInfo(this.activity.getPackageName(), 0));
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // The message fills the app name into the do_you_like_app format string.
                    fragment.message = String.format(MelnerioApplication.instance.getString(R.string.do_you_like_app), MelnerioApplication.instance.getString(R.string.melnerio_app_name));
                    this.activity.getString(R.string.rate_it);
                    MelnerioApplication.instance.getString(R.string.not_now);
                    MelnerioApplication.instance.getString(R.string.never);
                    // The dialog casts this listener back to RateMeManager to reach prefs,
                    // activity and sendFeedbackEmail.
                    fragment.listener = this;
                    fragment.show(this.activity.getFragmentManager(), "rmmFragment");
                }
            } else {
                editor.commit();
            }
        } else {
            editor.commit();
        }
    }

}
