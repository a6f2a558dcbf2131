/*
 * Opens a time-picker dialog straight away, preset from the stored parking duration, and turns the
 * chosen hours and minutes into a duration in seconds. The activity has no layout of its own, so
 * the dialog drives everything. When MainActivity.activeInstance is set, a valid choice is
 * returned as the activity result; otherwise MainActivity is started with the duration as an
 * extra, and in both cases the activity then finishes. Cancelling the dialog finishes with no
 * result, and 0:00 is refused with an alert.
 */
package com.melnerio.consumer.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;
import java.util.Calendar;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;

import app.support.AnalyticsEvents;
import app.ui.listeners.TimerDismissListener;
import app.parkings.ParkingPrefs;
import app.location.ToastUtils;

import core.lib.app.widget.TimePickerPopup;

/**
 * Display a time picker activity and return the time.
 */
public class TimerActivity extends MelnerioActivity {
    /**
     * Duration in seconds. It starts as ParkingPrefs.parkingDuration and is replaced by the picked
     * value.
     */
    public int duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MelnerioApplication.mixpanel.track(AnalyticsEvents.timerScreen);
        duration = ParkingPrefs.parkingDuration;

        //Show the time picker dialog.
        TimeSetListener newFragment = new TimeSetListener();
        // The Calendar built from the stored duration supplies the hour and minute that preset the
        // picker.
        Calendar start = ToastUtils.toCalendar(duration);
        TimePickerPopup dialog = new TimePickerPopup(this, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), newFragment, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //If the dialog is being cancelled, then finish this activity.
                supportFinishAfterTransition();
            }
        });
        dialog.show();

        // Portrait is locked only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and every item, up included, reports false.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            MelnerioApplication.mixpanel.track(AnalyticsEvents.timerTimeSet);
            // Do something with the time chosen by the user.
            int hours = view.getCurrentHour();
            String hoursValue = String.valueOf(hours);
            int minutes = view.getCurrentMinute();
            String minuteValue = String.valueOf(minutes);
            // A zero duration is refused. The alert's OK button is handled by
            // TimerDismissListener, and no result is set on this path.
            if (hours == 0 && minutes == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TimerActivity.this);
                builder.setMessage(R.string.please_select_a_specific_time)
                        .setPositiveButton(android.R.string.ok, new TimerDismissListener(TimerActivity.this));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                MelnerioApplication.mixpanel.track(AnalyticsEvents.timerStartTriggered);
                //Calculate the hours and minute duration-
                int hoursInSecs = Integer.parseInt(view.getCurrentHour().toString()) * 3600;
                int minutesInSecs = Integer.parseInt(view.getCurrentMinute().toString()) * 60;

                duration = hoursInSecs + minutesInSecs;

                // If MainActivity is running, the duration goes back as the result under
                // "duration". It reaches the caller only if this activity was started for a
                // result.
                if (MainActivity.activeInstance != null) {
                    //Set the value and return.
                    Intent result = new Intent();
                    result.putExtra("duration", duration);
                    setResult(RESULT_OK, result);
                } else {
                    //Store the value in the intent and start the MainActivity.
                    Intent i = new Intent(TimerActivity.this, MainActivity.class);
                    // The duration goes under the same "duration" key that the result path uses.
                    i.putExtra("shortcut_code", 12);
                    i.putExtra("duration", duration);

                    //Launch the MainActivity.
                    startActivity(i);
                }
                // Finishes in both branches, after the result is set or MainActivity is started.
                supportFinishAfterTransition();
            }
        }
    }
}
