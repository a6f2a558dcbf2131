package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.activity.preferences.UserPreferencesAboutActivity;
import com.melnerio.consumer.activity.preferences.UserPreferencesPhotoActivity;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.tools.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.parkings.ConfigPrefs;
import app.parkings.ParkingStore;
import app.support.AppConfig;

import stub.server.StubServer;

/** Settings, from the side menu: sharing the app, a changed setting reaching the rest of the app, and the staff's beta server, updates list and updated-spaces reset; and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void sharesTheAppAndSpreadsAChangedSetting() {
        MainActivity map = Screens.mapScreen(null);
        Intent opened = Screens.fromMenu(map, R.id.settings);
        assertEquals(UserMainPreferencesActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UserMainPreferencesActivity> controller = Robolectric.buildActivity(UserMainPreferencesActivity.class, opened).setup();
        UserMainPreferencesActivity settings = controller.get();
        PreferenceFragment screen = Screens.preferencesOf(settings);

        // the staff's settings stay hidden from everyone else
        assertNull(screen.findPreference("internal_mode_options"));
        Intent shared = Screens.tap(screen, "share_with_friends");
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(AppConfig.playStoreUrl, shared.getStringExtra(Intent.EXTRA_TEXT));

        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.melnerio.consumer.settings_changed"));
        SwitchPreference spots = (SwitchPreference) screen.findPreference("jalteren_spots_collect_enabled");
        assertTrue(spots.isChecked());
        spots.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());

        // leaving the settings hands the choice on to the location SDK's settings
        assertTrue(JalterenCore.getConfiguration().isSpotTrackingAvailable());
        controller.pause().stop().destroy();
        assertFalse(ConfigPrefs.jalterenSpotsCollectEnabled);
        Configuration restarted = JalterenCore.getConfiguration();
        assertFalse(restarted.isSpotTrackingAvailable());
        // the map screen's start, nothing changed since, leaves the SDK as it is
        MelnerioApplication.instance.initJalteren();
        assertSame(restarted, JalterenCore.getConfiguration());
    }

    @Test
    public void staffCanSwitchTheAppToTheBetaServer() throws Exception {
        StubServer server = StubServer.start();
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        MainActivity map = Screens.mapScreen(null);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);

        ((SwitchPreference) screen.findPreference("use_beta_server")).setChecked(true);
        server.received.clear();
        ServerAgent.fetchUser();
        assertEquals("mobi.melnerio.example", server.receivedAt("/user/").get(0).host);
    }

    @Test
    public void aCollectorReadsAndRemovesADaysUpdates() throws Exception {
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        MainActivity map = Screens.mapScreen(null);
        // a day's updates, as the space update keeps them
        ParkingStore.addParking(map, "Facility", "7001");
        ParkingStore.addParking(map, "Meter", "m-4410");
        ParkingStore.saveParkings(map);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);

        UpdatesListActivity updates = Screens.open(UpdatesListActivity.class, Screens.tap(screen, "show_updates"));
        assertTrue(Screens.texts(updates).toString(), Screens.texts(updates).contains("1 streets 1 lots"));
        updates.findViewById(R.id.delete_date).performClick();
        assertTrue(ParkingStore.parkings.isEmpty());
        assertEquals(0, updates.updatesList.getChildCount());
    }

    @Test
    public void inInternalModeACollectorResetsTheUpdatedSpacesColouring() throws Exception {
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        MainActivity map = Screens.mapScreen(null);
        ParkingStore.addParking(map, "Facility", "7001");
        ParkingStore.saveParkings(map);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);
        ((SwitchPreference) screen.findPreference("user_internal_mode")).setChecked(true);

        UserPreferencesPhotoActivity photos = Screens.open(UserPreferencesPhotoActivity.class, Screens.tap(screen, "photo_uploads"));
        PreferenceFragment photoScreen = Screens.preferencesOf(photos);
        assertEquals("1", photoScreen.findPreference("updated_spaces").getSummary().toString());
        Screens.tap(photoScreen, "reset_updated_color");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", photoScreen.findPreference("updated_spaces").getSummary().toString());
        assertEquals(photos.getString(R.string.updated_reseted_successfully), ShadowToast.getTextOfLatestToast());
        Screens.tap(photoScreen, "reset_updated_color");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photos.getString(R.string.updated_already_reseted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTheLegalNoticesAndTellsTheBuild() throws Exception {
        MainActivity map = Screens.mapScreen(null);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);

        UserPreferencesAboutActivity aboutScreen = Screens.open(UserPreferencesAboutActivity.class, Screens.tap(screen, "about"));
        PreferenceFragment aboutPrefs = Screens.preferencesOf(aboutScreen);
        assertEquals(aboutScreen.getString(R.string.melnerio_app_name) + " 1.0 (1)", aboutPrefs.findPreference("build_info").getSummary().toString());
        String page = Screens.tap(aboutPrefs, "legal").getStringExtra("uri");
        assertEquals("file:///android_asset/html/legal_notices.html", page);
        aboutScreen.getAssets().open(page.substring("file:///android_asset/".length())).close();
    }
}
