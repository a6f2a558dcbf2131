package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.fragment.TimeSheetClockFragment;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import stub.server.StubServer;

/** A collector's time sheet, from the settings: an entry clocked in, then out, sent to the website's clock. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTest {

    private static void tap(TimeSheetActivity sheet, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ((TimeSheetClockFragment) sheet.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The collector opens the time sheet from the settings. */
    private static TimeSheetActivity timeSheet(StubServer server) throws Exception {
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        // The website's session cookie comes with the log-in's answer; the JDK's HttpURLConnection looks
        // up "Set-Cookie" by exact case and its HttpServer sends "Set-cookie", so the cookie is stored
        // here as HttpRequest stores it on a phone.
        User.persistToken(User.BETA_TOKEN, server.users.get("103").get("token").getAsString());
        MainActivity map = Screens.mapScreen(null);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);
        return Screens.open(TimeSheetActivity.class, Screens.tap(screen, "time_sheet"));
    }

    @Test
    public void anEntryClockedInThenOutIsSent() throws Exception {
        StubServer server = StubServer.start();
        TimeSheetActivity sheet = timeSheet(server);

        tap(sheet, R.id.current_time_btn);
        tap(sheet, R.id.submit);
        assertEquals(TimeSheetActivity.ClockMode.CLOCK_OUT, sheet.clockMode);
        // back returns to the clock-in step
        sheet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeSheetActivity.ClockMode.CLOCK_IN, sheet.clockMode);
        tap(sheet, R.id.submit);
        tap(sheet, R.id.submit);
        assertEquals(sheet.getString(R.string.clock_out_missing), ShadowToast.getTextOfLatestToast());

        Thread.sleep(5);
        tap(sheet, R.id.current_time_btn);
        tap(sheet, R.id.submit);
        Waiting.until(() -> sheet.getString(R.string.clock_time_pushed_success).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> entries = server.clockEntries.get("103");
        JsonObject entry = entries.get(entries.size() - 1);
        assertTrue(entry.toString(), entry.get("clock_in").getAsString().endsWith("UTC") && entry.has("clock_out"));
    }

    private static JsonObject entry(String in, String out) {
        JsonObject entry = new JsonObject();
        entry.addProperty("clock_id", String.valueOf(in.hashCode() & 0xffff));
        entry.addProperty("clock_in", in + "UTC");
        entry.addProperty("clock_out", out + "UTC");
        return entry;
    }

    private static String text(TimeSheetSummaryActivity summary, int id) {
        return ((TextView) summary.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsTheDaysOfARangeAndClocksInAndOut() throws Exception {
        StubServer server = StubServer.start();
        // what the website holds from the days before: two entries on one day, one on another
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long day = 24 * 3600 * 1000L;
        long threeDaysAgo = (System.currentTimeMillis() / day - 3) * day;
        server.clockEntries.put("103", Collections.synchronizedList(new ArrayList<>(Arrays.asList(
                entry(utc.format(threeDaysAgo + 9 * 3600000L), utc.format(threeDaysAgo + 11 * 3600000L)),
                entry(utc.format(threeDaysAgo + 13 * 3600000L), utc.format(threeDaysAgo + 13 * 3600000L + 45 * 60000L)),
                entry(utc.format(threeDaysAgo + day + 10 * 3600000L), utc.format(threeDaysAgo + day + 11 * 3600000L))))));
        TimeSheetActivity sheet = timeSheet(server);
        shadowOf(sheet).getOptionsMenu().performIdentifierAction(Menu.NONE, 0);
        TimeSheetSummaryActivity summary = Screens.open(TimeSheetSummaryActivity.class, shadowOf(sheet).getNextStartedActivity());
        Waiting.until(() -> summary.loadProgress.getVisibility() == View.GONE);
        // each day's first and last entry, and the hours of all
        assertEquals(3, summary.adapter.getItemCount());
        assertTrue(text(summary, R.id.hours_worked), text(summary, R.id.hours_worked).endsWith("3:45"));

        // from the second day on, from its midnight
        summary.findViewById(R.id.select_date_from).performClick();
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(threeDaysAgo + day + 12 * 3600000L);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Waiting.until(() -> summary.loadProgress.getVisibility() == View.GONE);
        assertEquals(1, summary.adapter.getItemCount());
        assertTrue(text(summary, R.id.hours_worked).endsWith("1:00"));

        // a clock-out with no entry open is refused; a clock-in, then a clock-out, refresh the list
        shadowOf(summary).getOptionsMenu().performIdentifierAction(R.id.clock_out_menu, 0);
        Waiting.until(() -> summary.getString(R.string.timesheet_error_happened).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(summary).getOptionsMenu().performIdentifierAction(R.id.clock_in_menu, 0);
        Waiting.until(() -> summary.getString(R.string.clock_in_added).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(summary).getOptionsMenu().performIdentifierAction(R.id.clock_out_menu, 0);
        Waiting.until(() -> summary.getString(R.string.clock_out_added).equals(ShadowToast.getTextOfLatestToast())
                && summary.loadProgress.getVisibility() == View.GONE);
        assertEquals(4, server.clockEntries.get("103").size());
        assertTrue(server.clockEntries.get("103").get(3).has("clock_out"));
    }
}
