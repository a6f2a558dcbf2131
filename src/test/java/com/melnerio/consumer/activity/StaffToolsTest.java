package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.preferences.FlaggingPreferencesActivity;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.beans.FlaggedModeFilter;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;
import stub.server.StubServer;

/** A collector's tools on the map, from the settings. */
@RunWith(RobolectricTestRunner.class)
public class StaffToolsTest {

    private TimeZone zone;
    private MainActivity map;

    /** The time buckets run from 6am to midnight: the phone is where it is midday now. */
    @Before
    public void middayOnThePhone() {
        zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The seeded collector logs in and opens the settings from the map screen's menu. */
    private PreferenceFragment collectorsSettings() throws Exception {
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        map = MapScreenTest.mapReady();
        return Screens.preferencesOf(Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings)));
    }

    @Test
    public void internalModeShowsTheTimeBucketCounterWhichCountsTheUpdates() throws Exception {
        StubServer.start();
        PreferenceFragment screen = collectorsSettings();
        assertEquals(View.GONE, map.timeBucketView.getVisibility());
        ((SwitchPreference) screen.findPreference("user_internal_mode")).setChecked(true);
        Screens.tap(screen, "user_internal_mode");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, map.timeBucketView.getVisibility());
        assertEquals(FlaggedModeFilter.getInstance(map).getTimeBucketNameByDate(new Date()),
                map.timeBucketView.getTitleTxt().getText().toString());
        TextView count = (TextView) map.timeBucketView.getChildAt(1);
        assertEquals("0", count.getText().toString());

        // a space updated now counts in this bucket
        ParkingStore.addParking(map, "Facility", "7004");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void theTimeBucketFilterDecidesWhichUpdatesColourTheMap() throws Exception {
        StubServer.start();
        PreferenceFragment screen = collectorsSettings();
        ((SwitchPreference) screen.findPreference("user_internal_mode")).setChecked(true);
        Screens.tap(screen, "user_internal_mode");
        ParkingStore.addParking(map, "Meter", "B-1500-MAIN");
        int updated = map.getResources().getColor(R.color.updated_parking);

        // the block updated now is coloured as updated, as the bucket of now is on at the start
        CreatorImpl.shown.pan(new LatLng(32.7806, -96.8008), 15);
        MapScreenTest.slideLayersTo(map, map.layersSlider.getMax());
        Waiting.until(() -> colours().contains(updated));

        // the bucket of now switched off, it is not
        PreferenceFragment buckets = Screens.preferencesOf(Screens.open(TimeBucketFilterActivity.class, Screens.tap(screen, "time_bucket_filter")));
        for (String bucket : new String[] {"filter_mt_6am_12pm", "filter_mt_12pm_6pm", "filter_mt_6pm_12am", "filter_fs_6am_12pm", "filter_fs_12pm_6pm", "filter_fs_6pm_12am"}) {
            ((CheckBoxPreference) buckets.findPreference(bucket)).setChecked(false);
        }
        Waiting.until(() -> !colours().isEmpty() && !colours().contains(updated));
    }

    /** The colours of the street blocks drawn on the map. */
    private static List<Object> colours() {
        List<Object> colours = new ArrayList<>();
        for (CreatorImpl.Shape line : CreatorImpl.shown.shapes("pl")) colours.add(line.props.get("Color"));
        return colours;
    }

    @Test
    public void flaggingModeAsksForTheChosenFlagsAndShowsTheBlocksFlagged() throws Exception {
        StubServer server = StubServer.start();
        PreferenceFragment screen = collectorsSettings();
        ((SwitchPreference) screen.findPreference("user_internal_mode")).setChecked(true);
        ((SwitchPreference) screen.findPreference("user_flagging_mode")).setChecked(true);
        FlaggingPreferencesActivity flags = Screens.open(FlaggingPreferencesActivity.class, Screens.tap(screen, "user_flagging_mode"));
        shadowOf(Looper.getMainLooper()).idle();
        // the street team's flags only
        ((CheckBoxPreference) Screens.preferencesOf(flags).findPreference("flag_street_team_value")).setChecked(true);

        // both Dallas blocks in view, on the street layer
        CreatorImpl.shown.pan(new LatLng(32.7806, -96.8008), 15);
        MapScreenTest.slideLayersTo(map, map.layersSlider.getMax());
        Waiting.until(() -> !server.receivedAt("/blocks").isEmpty() && CreatorImpl.shown.shapes("pl").size() == 1);
        List<StubServer.Received> asked = server.receivedAt("/blocks");
        assertEquals("2,", asked.get(asked.size() - 1).query.get("i_flag"));
        assertNotEquals(MapScreenTest.MAIN_STREET_BLOCK, CreatorImpl.shown.shapes("pl").get(0).props.get("Points"));

        // the map's switch shows flagging mode on; a tap does not turn it (the settings do)
        assertTrue(map.flagginModeSwitch.isShown() && map.flagginModeSwitch.isChecked());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.flagginModeSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.flagginModeSwitch.getWidth() / 2f, map.flagginModeSwitch.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.flagginModeSwitch.isChecked());
    }

    @Test
    public void theAssignmentsMapShowsTheBlocksDueInTheBucketChosen() throws Exception {
        StubServer.start();
        FlaggingFilterActivity buckets = Screens.open(FlaggingFilterActivity.class, Screens.tap(collectorsSettings(), "user_assignments"));
        shadowOf(Looper.getMainLooper()).idle();
        buckets.findViewById(R.id.filter_mt_12pm_6pm).performClick();
        Intent chosen = shadowOf(buckets).getNextStartedActivity();
        assertEquals(buckets.getString(R.string.mon_thu_12pm_6pm), chosen.getStringExtra("FLAG_MODE_CUSTOM_TIME"));

        Screens.open(AssignmentsActivity.class, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        // both Dallas blocks in view
        CreatorImpl.shown.pan(new LatLng(32.7806, -96.8008), 15);
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").size() == 1);
        assertNotEquals(MapScreenTest.MAIN_STREET_BLOCK, CreatorImpl.shown.shapes("pl").get(0).props.get("Points"));
        assertTrue(ParkingPrefs.assignmentMapOpen);
    }
}
