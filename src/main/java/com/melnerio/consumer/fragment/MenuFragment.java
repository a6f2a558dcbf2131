/*
 * Side-menu drawer fragment: onCreateView inflates side_menu, binds its views with ButterKnife,
 * and builds a ParkingTimer over the timer views. It then refreshes the account and saved-spot
 * rows, and does so again on every resume. The remaining methods are menu actions that send an
 * analytics event to tracker, mixpanel or both, then start an activity or show a dialog. State is
 * shared through static ParkingPrefs flags and a User built anew on each refresh. onCreateView
 * must run first, since it sets activity, tracker and every bound view these methods use.
 */
package com.melnerio.consumer.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.AccountActivity;
import com.melnerio.consumer.activity.AccountHistoryActivity;
import com.melnerio.consumer.activity.LoginActivity;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.TimerActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.ParkingTimer;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.ui.RobotoTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.support.AnalyticsEvents;
import app.support.AppConfig;
import app.parkings.ParkingPrefs;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragment extends Fragment {
    public final Logger logger = LoggerFactory.getLogger(MenuFragment.class);

    @BindView(R.id.account_icon)
    public RobotoTextView accountIcon;
    @BindView(R.id.account_txt)
    public RobotoTextView accountTxt;
    @BindView(R.id.full_name)
    public TextView fullName;
    @BindView(R.id.save_spot_txt)
    public TextView saveSpotTxt;
    @BindView(R.id.clear_spot)
    public ImageView clearSpot;
    @BindView(R.id.timer_bar)
    public RelativeLayout timerBar;
    @BindView(R.id.timer_txt)
    public TextView timerTxt;
    @BindView(R.id.timer_stop)
    public ImageButton timerStop;
    @BindView(R.id.account_info)
    public LinearLayout accountInfo;
    @BindView(R.id.reservations)
    public LinearLayout reservations;

    public AnalyticsTracker helper;
    public Tracker tracker;
    /**
     * Must be assigned before either save-spot dialog handler runs, because both call it without a
     * null check.
     */
    public Runnable dismissAction;
    public User user;
    public Bundle savedState;
    public MainActivity activity;
    public ParkingTimer parkingTimer;

    public interface ActionCallback {
        void onAction();
    }

    public ActionCallback callback;

    /**
     * Setting clearCurrentSpot forces updateAccountUi into its first branch: the text reads
     * save_spot and clearSpot is hidden. The prefs are persisted before the UI refresh, and
     * dismissAction runs before the dialog closes.
     */
    public void onSaveSpotConfirmed(DialogInterface dialog, int which) {
        ParkingPrefs.saveMySpotPressed = true;
        ParkingPrefs.clearCurrentSpot = true;
        ParkingPrefs.savePreferences(activity);

        updateAccountUi();

        dismissAction.run();
        dialog.dismiss();
    }

    public void onSaveSpotDeclined(DialogInterface dialog, int which) {
        dismissAction.run();
        dialog.dismiss();
    }

    public void closeMenu() {
        // The menu lives in the activity's left drawer, so closing it goes through MainActivity's
        // drawerLayout.
        activity.drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openTimer() {
        String action = AnalyticsEvents.timerScreen;
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> hit = new HitBuilders.EventBuilder();
        hit.set("", "MenuFragment");
        hit.set("", action);
        hit.set("", null);
        tracker.send(hit.build());
        MelnerioApplication.mixpanel.track(action);

        Intent intent = new Intent(activity, TimerActivity.class);
        // Request code 2 is the value MainActivity sees in its result callback when TimerActivity
        // finishes.
        activity.startActivityForResult(intent, 2);
    }

    public void openAccountHistory() {
        Intent intent = new Intent(activity, AccountHistoryActivity.class);
        activity.startActivity(intent);
    }

    public void openHelp() {
        String action = AnalyticsEvents.helpTriggered;
        MelnerioApplication.mixpanel.track(action);
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> hit = new HitBuilders.EventBuilder();
        hit.set("", "MenuFragment");
        hit.set("", action);
        hit.set("", null);
        tracker.send(hit.build());

        // Help is opened only with a data connection; otherwise a long toast is shown and no
        // activity starts.
        if (ConnectivityUtils.isConnected(getContext())) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // WebViewActivity takes its title, page address and zoom flag from these extras.
            intent.putExtra("title", getString(R.string.help));
            AppConfig.getUsageHelpUrl();
            intent.putExtra("uri", "https://help.example/hc/en-us/sections/using-the-app?mobile_site=true")
                    .putExtra("zoom", true);

            activity.startActivity(intent);
        } else {
            ToastUtils.showToast(R.string.data_connection_unavailable, android.widget.Toast.LENGTH_LONG);
        }
    }

    public void showRateDialog() {
        // Item order sets the callback index: 0 is the positive answer, 1 the negative one.
        final String[] items = {getString(R.string.yes_great_app), getString(R.string.ehh_not_good)};
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.typeface("roboto-medium.ttf", "roboto-regular.ttf");
        builder.title(builder.context.getText(R.string.rate_us));
        builder.content(String.format(getString(R.string.do_you_like_app), getString(R.string.melnerio_app_name)));
        builder.items(items);
        builder.itemsCallback((dialog, view, which, text) -> {
            // Index 0 sends a view intent for a store URI carrying this app's package name; if no
            // app can handle it, a short toast is shown instead.
            if (which == 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    ToastUtils.showToast(R.string.could_not_launch_play_store, android.widget.Toast.LENGTH_SHORT);
                }
            } else if (which == 1) {
                // pinfo stays null when the lookup fails, and the subject and body then leave out
                // the version.
                PackageInfo pinfo = null;
                try {
                    pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e1) {
                    ToastUtils.showToast(R.string.pinfo_not_found, android.widget.Toast.LENGTH_LONG);
                }
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", AppConfig.feedbackEmail, null));
                // The subject is the app name followed directly by versionName, then " for
                // android".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.melnerio_app_name) + (pinfo != null ? "" + pinfo.versionName : "") + " for android");
                // The body starts with the typing prompt and a blank line. It ends with the app
                // name, the version name and code, and the device model and Android release in
                // parentheses.
                emailIntent.putExtra(Intent.EXTRA_TEXT, ("" +
                        getString(R.string.type_in_your_message_above) + "\n" +
                        "\n" +
                        getString(R.string.melnerio_app_name) + ((pinfo != null) ? "" + pinfo.versionName + " " + pinfo.versionCode : "") +
                        " (" + Build.MODEL + " Android " + Build.VERSION.RELEASE + ")"));
                try {
                    getActivity().startActivity(emailIntent);
                } catch (ActivityNotFoundException anfe) {
                    ToastUtils.showToast(R.string.no_email_app, android.widget.Toast.LENGTH_LONG);
                }
            }
        });
        builder.itemsColor(ContextCompat.getColor(builder.context, R.color.dialog_items));
        builder.titleGravity(GravityEnum.CENTER);
        builder.positiveColor(ContextCompat.getColor(builder.context, R.color.blue_normal));
        builder.positiveText(builder.context.getText(R.string.dismiss));
        builder.onPositive((dialog, which) -> dialog.dismiss());

        // The dialog is shown before the analytics event is sent, so the event is logged however
        // the user answers.
        new MaterialDialog(builder).show();
        String action = AnalyticsEvents.rateUsTriggered;
        MelnerioApplication.mixpanel.track(action);
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> hit = new HitBuilders.EventBuilder();
        hit.set("", "MenuFragment");
        hit.set("", action);
        hit.set("", null);
        tracker.send(hit.build());
    }

    /**
     * Static helper that acts on the given fragment. A logged-in user needs a connection to reach
     * AccountActivity, while a logged-out user always gets LoginActivity. Both cases pass
     * return_to_map as false.
     */
    public static void openAccount(MenuFragment obj) {
        Intent intent = new Intent(
                obj.activity, obj.user.loggedIn ? AccountActivity.class : LoginActivity.class
        );
        intent.putExtra("return_to_map", false);

        if (obj.user.loggedIn) {
            if (ConnectivityUtils.isConnected(obj.getContext())) {
                obj.activity.startActivity(intent);
            } else {
                ToastUtils.showToast(R.string.data_connection_unavailable, android.widget.Toast.LENGTH_LONG);
            }
        } else {
            obj.activity.startActivity(intent);
        }
    }

    public void updateAccountUi() {
        // Shows save_spot with the clear icon hidden when save was pressed without a saved marker,
        // or when a clear is pending. It shows saved_spot with the icon visible when a marker is
        // saved. If neither holds, both views are left unchanged.
        if ((ParkingPrefs.saveMySpotPressed && !ParkingPrefs.carMarkerSaved) || ParkingPrefs.clearCurrentSpot) {
            saveSpotTxt.setText(R.string.save_spot);
            clearSpot.setVisibility(android.view.View.GONE);
        } else if (ParkingPrefs.carMarkerSaved) {
            saveSpotTxt.setText(R.string.saved_spot);
            clearSpot.setVisibility(android.view.View.VISIBLE);
        }

        // Rebuilt on every refresh, so login state and names come from a new User rather than from
        // one created earlier.
        user = new User();

        if (user.loggedIn) {
            accountInfo.setVisibility(android.view.View.VISIBLE);
            reservations.setVisibility(android.view.View.VISIBLE);

            String firstName = user.firstName;
            String lastName = user.lastName;

            // The icon shows the first letter only when the first name has more than one
            // character: "Al" gives "A", while "A" gives an empty string.
            accountIcon.setText((firstName.length() > 1) ? String.valueOf(firstName.charAt(0))
                    : "");
            accountTxt.setText(R.string.my_account);
            accountTxt.applyFont(getContext(), 0);
            fullName.setText(firstName + " " + lastName);
        } else {
            accountInfo.setVisibility(android.view.View.GONE);
            reservations.setVisibility(android.view.View.GONE);

            // Logged-out label: the two strings joined with " / ".
            accountTxt.setText(new StringBuffer(getString(R.string.sign_in))
                    .append(" / ").append(getString(R.string.sign_out)).toString());
            accountTxt.applyFont(getContext(), 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        helper = new AnalyticsTracker();
        // The cast requires the fragment to be hosted by MainActivity, and every other method
        // relies on this field.
        activity = (MainActivity) getActivity();
        tracker = ((MelnerioApplication) activity.getApplication()).getTracker();

        LayoutInflater factory = LayoutInflater.from(activity);
        View layout = factory.inflate(R.layout.side_menu, container, false);

        // Binding must come before ParkingTimer is built, because the timer receives the bound
        // timer views.
        ButterKnife.bind(this, layout);

        parkingTimer = new ParkingTimer(activity,
                timerStop,
                timerBar,
                timerTxt);

        updateAccountUi();

        return layout;
    }

    @Override
    public void onPause() {
        // The timer pauses before the fragment does; on resume it restarts only after the UI has
        // been refreshed.
        parkingTimer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateAccountUi();
        parkingTimer.onResume();
    }

}
