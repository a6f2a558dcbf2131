package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.tools.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.parkings.ConfigPrefs;
import app.support.AppConfig;

/** Settings, from the side menu: sharing the app, and a changed setting reaching the rest of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void sharesTheAppAndSpreadsAChangedSetting() {
        MainActivity map = Screens.mapScreen(null);
        Intent opened = Screens.fromMenu(map, R.id.settings);
        assertEquals(UserMainPreferencesActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UserMainPreferencesActivity> controller = Robolectric.buildActivity(UserMainPreferencesActivity.class, opened).setup();
        UserMainPreferencesActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        Preference share = screen.findPreference("share_with_friends");
        share.getOnPreferenceClickListener().onPreferenceClick(share);
        Intent shared = shadowOf(settings).getNextStartedActivity();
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
        controller.pause().stop().destroy();
        assertFalse(ConfigPrefs.jalterenSpotsCollectEnabled);
    }
}
