package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import app.support.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

/** Reserving a street meter through its web page; WebView draws nothing here, so a test follows a link as the page would. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    static final String ELM_BLOCK_RESERVATION = "https://www.melnerio.example/reservations/meter?m_id=B-2100-ELM";

    @Before
    public void serverUp() throws Exception {
        StubServer.start();
    }

    /** A signed-in driver taps the Elm St block on the street layer and reserves it; returns the web page that opens. */
    private static WebViewActivity reserveTheElmBlock() throws Exception {
        Screens.logIn("dana.reyes@example.com", "parking-2026");
        MainActivity map = MapScreenTest.mapReady();
        MapScreenTest.slideLayersTo(map, map.layersSlider.getMax());
        LatLng middle = new LatLng(32.78405, -96.8050);
        CreatorImpl.shown.pan(middle, 16);
        // the Elm block's line drawn (the blocks' lines are drawn one by one)
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").stream().anyMatch(line ->
                ((List<?>) line.props.get("Points")).stream().anyMatch(point -> Math.abs(((LatLng) point).longitude - middle.longitude) < 0.001)));
        CreatorImpl.shown.tap(middle);
        Waiting.until(() -> Screens.texts(map).contains("Elm St 2100 block"));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.reserve).performClick();
        Intent reserve = shadowOf(map).getNextStartedActivity();
        assertEquals(ELM_BLOCK_RESERVATION, reserve.getStringExtra("uri"));
        return Screens.open(WebViewActivity.class, reserve);
    }

    /** What the page loads after following a link to the meter's payment site. */
    private static Uri follow(WebViewActivity page, String link) {
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, link));
        return Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void aMetersReserveOpensItsPageWhichPaysWithTheDriversFieldsAndClosesOnTheMeterPage() throws Exception {
        WebViewActivity page = reserveTheElmBlock();
        assertEquals(ELM_BLOCK_RESERVATION, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Elm St 2100 block", page.getSupportActionBar().getTitle().toString());
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("permissions_request_fragment"));

        Uri paying = follow(page, "https://pay.lotfinder.example/meter");
        assertEquals("Dana", paying.getQueryParameter("first_name"));
        assertEquals("dana.reyes@example.com", paying.getQueryParameter("emailEdt"));
        assertEquals(1, paying.getQueryParameters("clientID").size());
        assertEquals(AppConfig.androidId, paying.getQueryParameter("clientID"));
        assertEquals("B-2100-ELM", paying.getQueryParameter("meter_id"));
        assertEquals(32.78405, Double.parseDouble(paying.getQueryParameter("lat")), 1e-9);

        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "tel:2145550100"));
        assertTrue(page.intentChooser.visible);
        assertFalse(page.isFinishing());
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://www.melnerio.example/meter/B-2100-ELM/"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherPagesFollowTheirLinksInThePageAndMailGoesToTheChooser() {
        Intent help = new Intent(Screens.mapScreen(null), WebViewActivity.class).putExtra("uri", "https://help.example/hc/en-us");
        WebViewActivity page = Screens.open(WebViewActivity.class, help);
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://pay.lotfinder.example/meter"));
        assertEquals(View.VISIBLE, page.webViewProgress.getVisibility());
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "mailto:support@melnerio.example"));
        assertTrue(page.intentChooser.visible);
    }
}
