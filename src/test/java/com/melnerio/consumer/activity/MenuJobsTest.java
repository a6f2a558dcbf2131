package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppConfig;

import java.time.Duration;

import stub.server.StubServer;

/** The side menu's help and partner pages, add spot and rate-us prompt, and the rating prompt the map screen shows on its own. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an item of the rate-us prompt the menu shows, and returns what that starts. */
    private static Intent rate(MainActivity map, int item) {
        assertNull(Screens.fromMenu(map, R.id.rate_us));
        Dialog prompt = ShadowDialog.getLatestDialog();
        shadowOf(listIn(prompt.getWindow().getDecorView())).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void helpOpensTheHelpPagesOnlyOnline() {
        MainActivity map = Screens.mapScreen(null);
        Intent help = Screens.fromMenu(map, R.id.help);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example/hc/en-us/sections/using-the-app?mobile_site=true", help.getStringExtra("uri"));
        WebViewActivity page = Screens.open(WebViewActivity.class, help);
        assertEquals(map.getString(R.string.help), page.getSupportActionBar().getTitle().toString());

        shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(Screens.fromMenu(map, R.id.help));
        assertEquals(map.getString(R.string.data_connection_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerPagesOpenWithTheirTitlesOnlyOnline() {
        MainActivity map = Screens.mapScreen(null);
        Intent zipcar = Screens.fromMenu(map, R.id.zip_car);
        assertEquals("https://www.zipcar.com/", zipcar.getStringExtra("uri"));
        assertEquals(map.getString(R.string.zip_car), Screens.open(WebViewActivity.class, zipcar).getSupportActionBar().getTitle().toString());
        Intent citations = Screens.fromMenu(map, R.id.citations);
        assertEquals(map.getString(R.string.citations), citations.getStringExtra("title"));
        assertTrue(Screens.open(WebViewActivity.class, citations).webView.getSettings().getBuiltInZoomControls());
        Intent parkmobile = Screens.fromMenu(map, R.id.park_mobile);
        assertEquals("http://www.parkmobile.com/", parkmobile.getStringExtra("uri"));
        assertEquals(map.getString(R.string.parkmobile), parkmobile.getStringExtra("title"));

        shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int partner : new int[] {R.id.zip_car, R.id.citations, R.id.park_mobile}) {
            ShadowToast.reset();
            assertNull(Screens.fromMenu(map, partner));
            assertEquals(map.getString(R.string.data_connection_unavailable), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void addSpotEntersAddLotModeAtTheMapsCentreWithItsAddress() throws Exception {
        StubServer.start();
        MainActivity map = MapScreenTest.mapReady();
        Waiting.until(() -> MapScreenTest.markers().contains(MapScreenTest.MAIN_STREET_GARAGE));
        assertNull(Screens.fromMenu(map, R.id.add_spot));
        assertTrue(map.addingLot);
        assertEquals(View.VISIBLE, map.addLotMarker.getVisibility());
        Waiting.until(() -> Screens.texts(map).contains("1501 Main St, Dallas, TX 75201, USA"));
    }

    @Test
    public void rateUsOffersTheStoreOrAFeedbackMail() {
        MainActivity map = Screens.mapScreen(null);
        Intent store = rate(map, 0);
        assertEquals(Uri.parse("market://details?id=" + map.getPackageName()), store.getData());

        Intent mail = rate(map, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", AppConfig.feedbackEmail, null), mail.getData());

        // a phone without an e-mail app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(rate(map, 1));
        assertEquals(map.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFifthLaunchAsksForAStoreRatingOnce() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        for (int launch = 1; launch <= 10; launch++) {
            MainActivity map = Screens.mapScreen(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            DialogFragment prompt = (DialogFragment) map.getFragmentManager().findFragmentByTag("rmmFragment");
            assertEquals("launch " + launch, launch == 5, prompt != null);
            if (prompt != null) {
                shadowOf(listIn(prompt.getDialog().getWindow().getDecorView())).performItemClick(0);
                assertEquals(Uri.parse("market://details?id=" + map.getPackageName()),
                        shadowOf(map).getNextStartedActivity().getData());
            }
        }
    }
}
