package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** A collector's time sheet, from the settings: an entry clocked in, then out, sent to the website's clock. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTest {

    private static void tap(TimeSheetActivity sheet, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ((TimeSheetClockFragment) sheet.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEntryClockedInThenOutIsSent() throws Exception {
        StubServer server = StubServer.start();
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        // The website's session cookie comes with the log-in's answer; the JDK's HttpURLConnection looks
        // up "Set-Cookie" by exact case and its HttpServer sends "Set-cookie", so the cookie is stored
        // here as HttpRequest stores it on a phone.
        User.persistToken(User.BETA_TOKEN, server.users.get("103").get("token").getAsString());
        MainActivity map = Screens.mapScreen(null);
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);
        TimeSheetActivity sheet = Screens.open(TimeSheetActivity.class, Screens.tap(screen, "time_sheet"));

        tap(sheet, R.id.current_time_btn);
        tap(sheet, R.id.submit);
        assertEquals(TimeSheetActivity.ClockMode.CLOCK_OUT, sheet.clockMode);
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
}
