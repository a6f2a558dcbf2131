package com.melnerio.consumer.activity;

import android.os.Bundle;

import com.melnerio.abm.R;

import app.location.ToastUtils;

/**
 * The collector's time sheet, opened from the settings. The clock-in and clock-out fragment it
 * hosts (TimeSheetClockFragment) joins it with the time-sheet job.
 */
public class TimeSheetActivity extends MelnerioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.time_sheet, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
    }
}
