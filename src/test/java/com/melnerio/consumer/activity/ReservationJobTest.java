package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityReview;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** Reserving a lot in the app, against the stand-in server's products and reservations. */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobTest {

    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = StubServer.start();
        server.received.clear();
    }

    private static void logIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Waiting.until(login::isFinishing);
    }

    /** The reservation screen as the lot list and lot screen open it, with the lot's bundle. */
    private static ReservationDetailsActivity reserveAt(String id, String name) {
        Facility lot = new Facility();
        lot.id = id;
        lot.name = name;
        lot.address = "1 Market St";
        lot.currency = "$";
        lot.pos = new LatLng(37.79, -122.39);
        lot.reviews = new FacilityReview[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationDetailsActivity.class)
                .putExtra("facility", lot.getBundle());
        return Robolectric.buildActivity(ReservationDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void reserveAnHourPaidWithTheCardOnFile() throws Exception {
        logIn("dana.reyes@example.com", "parking-2026");
        ReservationDetailsActivity screen = reserveAt("7001", "Mission Street Garage");
        Waiting.until(() -> Screens.texts(screen).contains("DAILY PARKING"));
        assertEquals("7001", server.receivedAt("/product/").get(0).query.get("f_id"));

        // the first price point: an hour at $6.00 plus the $1.50 fee
        screen.productSelector.productsContainer.getChildAt(1).performClick();
        assertEquals(1, screen.layoutFlipper.getDisplayedChild());
        assertEquals("$7.", screen.reservationSelectedFragment.priceMain.getText().toString());
        assertEquals("50", screen.reservationSelectedFragment.priceSecondary.getText().toString());
        assertEquals("Visa-4242", screen.reservationSelectedFragment.additionalCardInfo.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.reserve).performClick();
        Waiting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        StubServer.Received sent = server.receivedAt("/reservation/").get(0);
        assertTrue(sent.body, sent.body.contains("pk_reservation_product=9001"));
        assertTrue(sent.body, sent.body.contains("duration=60"));
        assertFalse(sent.body, sent.body.contains("token="));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.reservation_successful), shadowOf(done).getTitle().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), details.getComponent().getClassName());
        List<com.google.gson.JsonObject> held = server.reservations;
        String number = held.get(held.size() - 1).get("pk_reservation").getAsString();
        assertEquals("https://www.melnerio.example/reservation/" + number + "/", details.getStringExtra("uri"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSignedOutUserOrALotWithNoSpaceLeftClosesTheScreen() throws Exception {
        ReservationDetailsActivity signedOut = reserveAt("7001", "Mission Street Garage");
        Waiting.until(signedOut::isFinishing);
        assertEquals(signedOut.getString(R.string.outcome_auth_error), ShadowToast.getTextOfLatestToast());

        logIn("dana.reyes@example.com", "parking-2026");
        ShadowToast.reset();
        ReservationDetailsActivity full = reserveAt("7002", "Fifth Avenue Lot");
        Waiting.until(full::isFinishing);
        assertEquals(full.getString(R.string.reservation_not_available_now), ShadowToast.getTextOfLatestToast());
    }
}
