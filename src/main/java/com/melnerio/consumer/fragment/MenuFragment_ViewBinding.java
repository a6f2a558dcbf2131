/*
 * Connects MenuFragment's side-menu layout to the fragment. The constructor looks up each required
 * view in source, stores the display views on the target, and attaches a debounced click handler
 * to each menu item. Most handlers follow one pattern: they clear and persist
 * ParkingPrefs.saveMySpotPressed, then start an activity, store an action in target.callback or
 * show a dialog, and then call target.closeMenu(). The clickable item views are kept in this
 * object's fields so unbind() can detach every listener and drop the references. unbind() works
 * once per binding and throws on a second call.
 */
package com.melnerio.consumer.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.facebook.login.LoginManager;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.NotificationsListActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.ui.RobotoTextView;

import app.support.AnalyticsEvents;
import app.support.AppConfig;
import app.ui.fragments.MenuListener;
import app.parkings.ParkingPrefs;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

/**
 * Holds the bound fragment and every clickable item view, so unbind() can reach the same views the
 * constructor registered listeners on.
 */
public class MenuFragment_ViewBinding implements Unbinder {
    public MenuFragment target;
    public View clearSpotView;
    public View saveSpotView;
    public View addSpotView;
    public View accountView;
    public View reservationsView;
    public View parkingTimerView;
    public View settingsView;
    public View helpView;
    public View rateUsView;
    public View zipCarView;
    public View citationsView;
    public View reservationSupportView;
    public View notificationsView;
    public View logoutView;
    public View parkMobileView;

    /**
     * source is the fragment's inflated root. Utils.findRequiredView, castView and
     * findRequiredViewAsType throw an exception naming the quoted field or method text when an id
     * is absent or the view has another type, so the layout must contain every id used below with
     * a matching view class. Each handler captures target, so a view with a handler keeps the
     * fragment reachable until unbind() detaches it.
     */
    public MenuFragment_ViewBinding(final MenuFragment target, View source) {
        this.target = target;

        View view;
        target.fullName = Utils.findRequiredViewAsType(source, R.id.fullName, "field 'fullName'", TextView.class);
        target.saveSpotTxt = Utils.findRequiredViewAsType(source, R.id.save_spot, "field 'saveSpotTxt'", TextView.class);
        view = Utils.findRequiredView(source, R.id.clear_spot, "field 'clearSpot' and method 'onClearSpotClick'");
        // clearSpot is both stored on the fragment and given a handler. saveSpot and most later
        // items are only cast, which checks the view type without storing the view on target.
        target.clearSpot = Utils.castView(view, R.id.clear_spot, "field 'clearSpot'", ImageView.class);
        clearSpotView = view;
        // DebouncingOnClickListener drops a click that follows another before the first is handled,
        // so a double tap runs doClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Most items first clear saveMySpotPressed and persist it, so leaving the menu through
                // any item cancels save-spot mode. Save-spot is the only item that sets it.
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                // The dialog only asks. Clearing happens in onSaveSpotConfirmed, and closeMenu()
                // runs straight after show() without waiting for an answer.
                new AlertDialog.Builder(target.activity).setTitle(R.string.melnerio_app_name)
                        .setMessage(R.string.clear_location)
                        .setPositiveButton("ok", (dialog, which) -> target.onSaveSpotConfirmed(dialog, which))
                        .setNegativeButton("cancel", (dialog, which) -> target.onSaveSpotDeclined(dialog, which)).create().show();
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.save_spot_wrapper, "field 'saveSpot' and method 'onSaveSpotClick'");
        Utils.castView(view, R.id.save_spot_wrapper, "field 'saveSpot'", LinearLayout.class);
        saveSpotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The save-spot event is sent to mixpanel before any preference changes.
                MelnerioApplication.mixpanel.track(AnalyticsEvents.saveSpotTriggered);
                // Both flags are set and persisted before saveSpotAction runs. clearCurrentSpot goes back
                // to false so the save flow starts from an unsaved state.
                ParkingPrefs.saveMySpotPressed = true;
                ParkingPrefs.clearCurrentSpot = false;
                ParkingPrefs.savePreferences(target.activity);
                // dismissAction runs only after both flags are on disk, and closeMenu() follows
                // it.
                target.dismissAction.run();
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_spot, "field 'addSpot' and method 'onAddSpotClick'");
        Utils.castView(view, R.id.add_spot, "field 'addSpot'", LinearLayout.class);
        addSpotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.logger.trace("Clicked 'add spot'");
                MainActivity activity = target.activity;
                // Passes the activity's mapCenter to onMapLongClick in place of a touched map
                // position.
                activity.onMapLongClick(activity.mapCenter);
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_account, "field 'accountLayout' and method 'onAccountClick'");
        Utils.castView(view, R.id.my_account, "field 'accountLayout'", LinearLayout.class);
        accountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.logger.trace("Clicked 'sign in'/'my accountLayout'");
                // Stores a MenuListener built around the fragment in callback instead of acting in
                // the handler. closeMenu() follows straight away.
                target.callback = new MenuListener(target);
                target.closeMenu();
            }
        });
        target.accountTxt = Utils.findRequiredViewAsType(source, R.id.account, "field 'accountTxt'", RobotoTextView.class);
        view = Utils.findRequiredView(source, R.id.reservations, "field 'reservations' and method 'onReservationsListClick'");
        target.reservations = Utils.castView(view, R.id.reservations, "field 'reservations'", LinearLayout.class);
        reservationsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.logger.trace("Clicked 'accountLayout history'");
                // Account history, parking timer, help and rate-us are each stored as an action in
                // target.callback rather than run here. The click itself only records the action
                // and closes the menu.
                target.callback = () -> target.openAccountHistory();
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.parking_timer, "field 'parkingTimerLayout' and method 'onParkingTimerClick'");
        Utils.castView(view, R.id.parking_timer, "field 'parkingTimerLayout'", LinearLayout.class);
        parkingTimerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.logger.trace("Clicked 'parking timer'");
                target.callback = () -> target.openTimer();
                // The activity's timerButton is deselected only when it exists. A null button is
                // skipped.
                ImageButton button = target.activity.timerButton;
                if (button != null) {
                    button.setSelected(false);
                }
                target.closeMenu();
            }
        });
        target.accountIcon = Utils.findRequiredViewAsType(source, R.id.account_litera, "field 'accountIcon'", RobotoTextView.class);
        view = Utils.findRequiredView(source, R.id.settings, "field 'settings' and method 'onSettingsClick'");
        Utils.castView(view, R.id.settings, "field 'settings'", RelativeLayout.class);
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                // This item logs twice: an event through MelnerioApplication.mixpanel, and a Google
                // Analytics hit. "&ec", "&ea" and "&el" are the category, action and label keys;
                // the label is left empty.
                Tracker tracker = target.tracker;
                MelnerioApplication.mixpanel.track(AnalyticsEvents.settingsTriggered);
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.set("&ec", "MenuFragment");
                builder.set("&ea", AnalyticsEvents.settingsTriggered);
                builder.set("&el", null);
                tracker.send(builder.build());
                // Settings starts UserMainPreferencesActivity directly instead of going through
                // callback.
                Intent intent = new Intent(target.activity, UserMainPreferencesActivity.class);
                target.activity.startActivity(intent);
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.help, "field 'help' and method 'onHelpClick'");
        Utils.castView(view, R.id.help, "field 'help'", LinearLayout.class);
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.callback = () -> target.openHelp();
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.rate_us, "field 'rateUs' and method 'onRateUsClick'");
        Utils.castView(view, R.id.rate_us, "field 'rateUs'", LinearLayout.class);
        rateUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                target.callback = () -> target.showRateDialog();
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.zip_car, "field 'zipCar' and method 'onZipCarClick'");
        Utils.castView(view, R.id.zip_car, "field 'zipCar'", LinearLayout.class);
        zipCarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                // Without a connection this item shows a long toast and opens nothing, but the
                // menu is still closed below.
                if (ConnectivityUtils.isConnected(target.getContext())) {
                    Intent intent = new Intent(target.activity, WebViewActivity.class)
                            .putExtra("title", target.activity.getString(R.string.zip_car));
                    AppConfig.getZipcarUrl();
                    // putExtra returns the Intent it is called on, so webIntent is the same object
                    // as intent. It is passed to WebViewActivity with its title and uri extras.
                    Intent webIntent = intent.putExtra("uri", "https://www.zipcar.com/");
                    target.activity.startActivity(webIntent);
                } else {
                    ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
                }
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.citations, "field 'citations' and method 'onCitationsClick'");
        Utils.castView(view, R.id.citations, "field 'citations'", LinearLayout.class);
        citationsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                if (ConnectivityUtils.isConnected(target.getContext())) {
                    Intent intent = new Intent(target.activity, WebViewActivity.class)
                            .putExtra("title", target.activity.getString(R.string.citations));
                    AppConfig.getPaymentUrl();
                    Intent webIntent = intent.putExtra("uri",
                            "https://prodpci.etimspayments.com/pbw/include/dallas/input.jsp").putExtra("zoom", true);
                    target.activity.startActivity(webIntent);
                } else {
                    ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
                }
                // This item closes the activity's drawer at the left edge as well as calling
                // closeMenu(), whether or not the page was opened.
                target.activity.drawerLayout.closeDrawer(Gravity.LEFT);
                target.closeMenu();
            }
        });
        target.accountInfo = Utils.findRequiredViewAsType(source, R.id.account_info, "field 'accountInfo'", LinearLayout.class);
        target.timerBar = Utils.findRequiredViewAsType(source, R.id.timer_bar, "field 'timerBar'", RelativeLayout.class);
        target.timerStop = Utils.findRequiredViewAsType(source, R.id.timer_stop, "field 'timerStop'", ImageButton.class);
        target.timerTxt = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timerTxt'", TextView.class);
        view = Utils.findRequiredView(source, R.id.reservation_support, "field 'reservationSupport' and method 'onReservationSupport'");
        Utils.castView(view, R.id.reservation_support, "field 'reservationSupport'", LinearLayout.class);
        reservationSupportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Unlike most items, this one leaves saveMySpotPressed and ParkingPrefs untouched.
                new ReservationSupportFragment().show(target.getFragmentManager(), ReservationSupportFragment.TAG);
                // The dialog is shown through the fragment's manager under
                // ReservationSupportFragment.TAG. closeMenu() runs without waiting for the dialog.
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.notifications_list, "field 'notificationsList' and method 'onViewNotificationsClick'");
        Utils.castView(view, R.id.notifications_list, "field 'notificationsList'", LinearLayout.class);
        notificationsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Notifications neither resets saveMySpotPressed nor calls closeMenu(). It only
                // starts NotificationsListActivity.
                Intent intent = new Intent(target.activity, NotificationsListActivity.class);
                target.activity.startActivity(intent);
            }
        });
        // No target field is assigned for logout_wrapper or park_mobile. Each view is kept here
        // only so its handler can be detached later.
        view = Utils.findRequiredView(source, R.id.logout_wrapper, "method 'onLogoutClick'");
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.logger.trace("Logout button clicked");
                // saveMySpotPressed is cleared in memory before logOut(). It is persisted only after
                // loggedIn is also cleared, so a single save() writes both.
                ParkingPrefs.saveMySpotPressed = false;
                // Ends the Facebook login session before the app's own loggedIn flag is cleared.
                LoginManager.getInstance().logOut();
                ParkingPrefs.loggedIn = false;
                ParkingPrefs.savePreferences(target.activity);
                target.closeMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.park_mobile, "method 'onParkmobileClick'");
        parkMobileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                ParkingPrefs.saveMySpotPressed = false;
                ParkingPrefs.savePreferences(target.activity);
                if (ConnectivityUtils.isConnected(target.getContext())) {
                    Intent intent = new Intent(target.activity, WebViewActivity.class);
                    Intent titledIntent = intent.putExtra("title", target.getString(R.string.parkmobile));
                    AppConfig.getParkmobileUrl();
                    // titledIntent and intent are one object, because putExtra returns its
                    // receiver. startActivity(intent) therefore carries the title, uri and zoom
                    // extras.
                    titledIntent.putExtra("uri", "http://www.parkmobile.com/").putExtra("zoom", true);
                    target.activity.startActivity(intent);
                } else {
                    ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
                }
                // As with citations, the left drawer is closed even when there is no connection.
                target.activity.drawerLayout.closeDrawer(Gravity.LEFT);
                target.closeMenu();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied to a local and the field is nulled first. A second unbind() then finds
        // null and throws instead of touching the views again.
        MenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every view reference the constructor stored on the fragment, so the fragment
        // holds no views from this layout after unbinding.
        target.fullName = null;
        target.saveSpotTxt = null;
        target.clearSpot = null;
        target.accountTxt = null;
        target.reservations = null;
        target.accountIcon = null;
        target.accountInfo = null;
        target.timerBar = null;
        target.timerStop = null;
        target.timerTxt = null;

        // Removing each listener drops the handler that captured target, and then the field is
        // nulled. All fifteen item fields are non-null here, because the constructor either bound
        // every required view or threw.
        clearSpotView.setOnClickListener(null);
        clearSpotView = null;
        saveSpotView.setOnClickListener(null);
        saveSpotView = null;
        addSpotView.setOnClickListener(null);
        addSpotView = null;
        accountView.setOnClickListener(null);
        accountView = null;
        reservationsView.setOnClickListener(null);
        reservationsView = null;
        parkingTimerView.setOnClickListener(null);
        parkingTimerView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        rateUsView.setOnClickListener(null);
        rateUsView = null;
        zipCarView.setOnClickListener(null);
        zipCarView = null;
        citationsView.setOnClickListener(null);
        citationsView = null;
        reservationSupportView.setOnClickListener(null);
        reservationSupportView = null;
        notificationsView.setOnClickListener(null);
        notificationsView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        parkMobileView.setOnClickListener(null);
        parkMobileView = null;
    }
}
