package com.melnerio.consumer.activity.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MelnerioActivity;

import app.location.ToastUtils;

/**
 * Flagging mode's settings: which kinds of flags the map shows. The settings screen below it hears
 * each change and reloads ParkingPrefs.
 */
public class FlaggingPreferencesActivity extends MelnerioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new FlaggingPreferencesFragment()).commit();
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.flagging_mode, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
    }

    public static class FlaggingPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.flagging_preferences);
        }
    }
}
