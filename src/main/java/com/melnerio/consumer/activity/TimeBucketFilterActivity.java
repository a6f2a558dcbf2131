package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.melnerio.abm.R;

import app.location.ToastUtils;

/**
 * The time buckets whose updates the map counts as done. The settings screen below it hears
 * each change and reloads ParkingPrefs.
 */
public class TimeBucketFilterActivity extends MelnerioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new TimeBucketFilterFragment()).commit();
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.time_bucket_filter, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
    }

    public static class TimeBucketFilterFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.time_bucket_filter);
        }
    }
}
