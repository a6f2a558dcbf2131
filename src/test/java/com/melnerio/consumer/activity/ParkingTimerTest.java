package com.melnerio.consumer.activity;

import static com.melnerio.consumer.tools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.parkings.ParkingPrefs;

/** The parking timer, from the side menu: a picked duration counts down in the menu's timer bar until stopped. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTimerTest {

    /** Picks hours and minutes in the timer screen's picker and confirms. */
    private static TimerActivity pick(Intent started, int hours, int minutes) {
        TimerActivity timer = open(TimerActivity.class, started);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    @Test
    public void aPickedDurationCountsDownUntilStopped() {
        MainActivity map = Screens.mapScreen(null);
        Intent started = Screens.fromMenu(map, R.id.parking_timer);

        TimerActivity none = pick(started, 0, 0);
        assertFalse(none.isFinishing());
        assertEquals(none.getString(R.string.please_select_a_specific_time),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        TimerActivity timer = pick(started, 1, 30);
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        shadowOf(map).receiveResult(started, Activity.RESULT_OK, shadowOf(timer).getResultIntent());

        String left = ((TextView) map.findViewById(R.id.timer)).getText().toString();
        assertTrue(left, left.equals("1:30:00") || left.equals("1:29:59"));
        // the bar stands in the side menu, which is closed
        assertEquals(View.VISIBLE, map.findViewById(R.id.timer_bar).getVisibility());

        map.findViewById(R.id.timer_stop).performClick();
        assertEquals(0, ParkingPrefs.parkingTimerExpiration);
        assertEquals(View.GONE, map.findViewById(R.id.timer_bar).getVisibility());
    }

    @Test
    public void aTimerAskedByAnotherAppStartsTheParkingTimer() {
        Intent asked = new Intent(AlarmClock.ACTION_SET_TIMER).putExtra(AlarmClock.EXTRA_LENGTH, 45 * 60);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(asked, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity map = Robolectric.buildActivity(MainActivity.class, asked.setClassName(RuntimeEnvironment.getApplication().getPackageName(), handler.activityInfo.name)).setup().get();
        String left = ((TextView) map.findViewById(R.id.timer)).getText().toString();
        assertTrue(left, left.equals("0:45:00") || left.equals("0:44:59"));
    }

    @Test
    public void theTimerShortcutStartsTheMapWithTheTimerRunning() {
        TimerActivity timer = pick(new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class), 0, 45);
        Intent next = shadowOf(timer).getNextStartedActivity();
        assertEquals(12, next.getIntExtra("shortcut_code", 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity map = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String left = ((TextView) map.findViewById(R.id.timer)).getText().toString();
        assertTrue(left, left.equals("0:45:00") || left.equals("0:44:59"));
    }
}
