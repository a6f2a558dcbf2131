package com.melnerio.consumer.activity;

import static com.melnerio.consumer.tools.Screens.logIn;
import static com.melnerio.consumer.tools.Screens.lotFromLink;
import static com.melnerio.consumer.tools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.ReservationSelectedFragment;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import app.client.core.dialog.DateSelectionDialog;

import io.card.payment.CreditCard;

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

    /** Once the lot's products are in, the lot screen's reserve button opens the reservation screen. */
    private static ReservationDetailsActivity reserveAt(String id) throws InterruptedException {
        ParkableDetailsActivity lot = lotFromLink(id);
        Waiting.until(() -> lot.reserveBtnProgress.getVisibility() == View.GONE);
        assertTrue(lot.reserveBtn.isEnabled());
        lot.reserveBtn.performClick();
        return open(ReservationDetailsActivity.class, shadowOf(lot).getNextStartedActivity());
    }

    /** The lot's first price point (an hour) tapped once the products are listed; its page is the one shown. */
    private static ReservationSelectedFragment firstPricePoint(ReservationDetailsActivity screen) throws InterruptedException {
        Waiting.until(() -> Screens.texts(screen).contains("DAILY PARKING"));
        screen.productSelector.productsContainer.getChildAt(1).performClick();
        return screen.reservationSelectedFragment;
    }

    @Test
    public void reserveAnHourPaidWithTheCardOnFile() throws Exception {
        logIn("dana.reyes@example.com", "parking-2026");
        ReservationDetailsActivity screen = reserveAt("7001");
        assertEquals("Mission Street Garage", screen.lot.name);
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

    /** Picks a date and time in the selected price point's out-time dialog and confirms. */
    private static void pickOut(ReservationDetailsActivity screen, Calendar out) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.out_date_wrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateSelectionDialog picker = (DateSelectionDialog) screen.getFragmentManager().findFragmentByTag("Lotfinder/ReservationSelectedFragment");
        picker.datePicker.updateDate(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH));
        picker.timePicker.setHour(out.get(Calendar.HOUR_OF_DAY));
        picker.timePicker.setMinute(out.get(Calendar.MINUTE));
        ((android.app.AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterOutTimeIsPricedAgainAndOneBeforeEntryRefused() throws Exception {
        logIn("dana.reyes@example.com", "parking-2026");
        ReservationDetailsActivity screen = reserveAt("7001");
        ReservationSelectedFragment selected = firstPricePoint(screen);

        Calendar before = (Calendar) selected.entryCalendar.clone();
        before.add(Calendar.MINUTE, -30);
        pickOut(screen, before);
        assertEquals(screen.getString(R.string.end_date_must_be_before_start_date),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int asked = server.receivedAt("/product/").size();

        // three hours are priced as the lot's four-hour rate, $16.00 plus the $1.50 fee
        Calendar later = (Calendar) selected.entryCalendar.clone();
        later.add(Calendar.MINUTE, 180);
        pickOut(screen, later);
        Waiting.until(() -> server.receivedAt("/product/").size() == asked + 1
                && selected.priceMain.getText().toString().equals("$17."));
        assertEquals("180", server.receivedAt("/product/").get(asked).query.get("duration"));
        assertEquals("50", selected.priceSecondary.getText().toString());
    }

    @Test
    public void withoutACardOnFileReservingWaitsForOneScannedInThePaymentPicker() throws Exception {
        logIn("kim.tran@example.com", "curbs-and-meters");
        ReservationDetailsActivity screen = reserveAt("7001");
        ReservationSelectedFragment selected = firstPricePoint(screen);
        assertFalse(selected.reserveBtn.isEnabled());

        shadowOf(Looper.getMainLooper()).idle();
        selected.cardInfo.performClick();
        assertEquals(View.VISIBLE, screen.paymentMethodDialog.selectPaymentMethod.getVisibility());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ccard_layout).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("io.card.payment.CardIOActivity", scan.getComponent().getClassName());
        // card.io's part: the camera reads the card and hands it back
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult",
                new CreditCard("5555555555554444", 8, 2029, "321", null, null)));
        Waiting.until(() -> selected.reserveBtn.isEnabled());
        assertEquals(View.GONE, screen.paymentMethodDialog.selectPaymentMethod.getVisibility());
        assertEquals("MasterCard-4444", selected.additionalCardInfo.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        selected.reserveBtn.performClick();
        Waiting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("103", server.reservations.get(server.reservations.size() - 1).get("user").getAsString());
    }

    @Test
    public void reservingWaitsForASignedInConfirmedUserAndASpaceLeft() throws Exception {
        ParkableDetailsActivity signedOut = lotFromLink("7001");
        // the map screen the link passes through may show its own toast too
        Waiting.until(() -> ShadowToast.showedToast(signedOut.getString(R.string.outcome_auth_error)));
        assertFalse(signedOut.reserveBtn.isEnabled());

        logIn("sam.okafor@example.com", "meters-and-lots");
        ParkableDetailsActivity unconfirmed = lotFromLink("7001");
        Waiting.until(() -> ShadowToast.showedToast(unconfirmed.getString(R.string.email_not_confirmed_message)));
        assertFalse(unconfirmed.reserveBtn.isEnabled());

        ParkableDetailsActivity full = lotFromLink("7002");
        Waiting.until(() -> full.reserveBtn.getText().toString().equals(full.getString(R.string.reservation_not_available_now)));
        assertFalse(full.reserveBtn.isEnabled());
    }
}
