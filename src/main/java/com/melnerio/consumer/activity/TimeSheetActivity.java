package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.TimeSheetClockFragment;

import java.util.Calendar;

import app.location.ToastUtils;

/**
 * The collector's time sheet, opened from the settings: one entry is clocked in, then out, and
 * both times are sent. The entry's times and which of them is being set live here; the clock
 * fragment (TimeSheetClockFragment) shows and edits them.
 */
public class TimeSheetActivity extends MelnerioActivity {

    public enum ClockMode { CLOCK_IN, CLOCK_OUT }

    public ClockMode clockMode = ClockMode.CLOCK_IN;
    public Calendar clockInTime, clockOutTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_sheet_screen);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.time_sheet, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, new TimeSheetClockFragment()).commit();
        }
    }

    /** The summary of the entries kept, from the menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.timesheet_summary).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, TimeSheetSummaryActivity.class));
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void setClockState(ClockMode mode) {
        clockMode = mode;
    }
}
