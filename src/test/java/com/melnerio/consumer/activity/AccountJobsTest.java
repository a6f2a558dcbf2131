package com.melnerio.consumer.activity;

import static com.melnerio.consumer.tools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.fragment.ReservationSupportFragment;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import io.card.payment.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer;

/** The account jobs, from the map screen's side menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = StubServer.start();
        server.received.clear();
    }

    private MainActivity map;

    private Intent fromMenu(int item) {
        if (map == null) {
            map = Screens.mapScreen(null);
        }
        return Screens.fromMenu(map, item);
    }

    private LoginActivity loginScreen() {
        return open(LoginActivity.class, fromMenu(R.id.my_account));
    }

    /** The login screen as the menu opens it, after the e-mail and password are typed and sent. */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static void waitForToast() throws InterruptedException {
        Waiting.until(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void logInWithEmailStoresTheUser() throws Exception {
        LoginActivity login = logIn("dana.reyes@example.com", "parking-2026");
        Waiting.until(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = new User();
        assertTrue(user.loggedIn);
        assertEquals("Dana", user.firstName);
        assertEquals("101", user.primaryKey);
        assertEquals("4242", user.cardNumber);
        assertEquals("", user.password);
        List<StubServer.Received> sent = server.receivedAt("/user/");
        assertEquals("GET", sent.get(0).method);
        assertEquals("melnerio-android", sent.get(0).query.get("pub_id"));
    }

    @Test
    public void logInRefusesABadEmailBeforeAskingAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = logIn("dana.reyes@", "parking-2026");
        TextInputLayout emailLayout = login.findViewById(R.id.input_layout_email);
        assertEquals(login.getString(R.string.please_enter_a_valid_email), emailLayout.getError().toString());
        assertTrue(server.receivedAt("/user/").isEmpty());

        login = logIn("dana.reyes@example.com", "not-her-password");
        waitForToast();
        assertEquals(login.getString(R.string.outcome_auth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new User().loggedIn);
        assertEquals("", new User().password);
    }

    /**
     * Facebook's part: its login screen hands the result to the callback that the login button
     * registered with the screen's CallbackManager.
     */
    @SuppressWarnings("unchecked")
    private static void facebookHandsBack(LoginActivity login, String token, Set<String> granted, Set<String> declined)
            throws ReflectiveOperationException {
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Object registered = ((Map<?, ?>) callbacks.get(login.callbackManager)).values().iterator().next();
        Field callback = registered.getClass().getDeclaredField("val$callback");
        callback.setAccessible(true);
        AccessToken accessToken = new AccessToken(token, login.getString(R.string.facebook_app_id), "fb-user",
                granted, declined, null, null, null, null, null);
        ((FacebookCallback<LoginResult>) callback.get(registered)).onSuccess(new LoginResult(accessToken, granted, declined));
    }

    @Test
    public void logInThroughFacebook() throws Exception {
        LoginActivity login = loginScreen();
        facebookHandsBack(login, "fb-token-sam-okafor", Set.of("email", "user_friends"), Set.of());
        Waiting.until(login::isFinishing);

        User user = new User();
        assertTrue(user.loggedIn);
        assertTrue(user.loggedInThroughFacebook);
        assertEquals("sam.okafor@example.com", user.email);
        assertEquals("102", user.primaryKey);
    }

    @Test
    public void aFacebookLoginThatTheGraphRefusesEndsAndBackLeaves() throws Exception {
        LoginActivity login = loginScreen();
        login.facebookLoginButton.performClick();
        facebookHandsBack(login, "fb-token-expired", Set.of("email", "user_friends"), Set.of());
        Waiting.until(() -> {
            login.onBackPressed();
            return login.isFinishing();
        });
        assertFalse(new User().loggedIn);
    }

    @Test
    public void facebookWithoutTheEmailAsksAgainOrLogsOut() throws Exception {
        LoginActivity login = loginScreen();
        facebookHandsBack(login, "fb-token-sam-okafor", Set.of("user_friends"), Set.of("email"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(login.getString(R.string.fb_permission_require), shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertTrue(server.receivedAt("/user/").isEmpty());
        assertFalse(new User().loggedIn);
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.melnerio.example/accounts/password/reset", next.getStringExtra("uri"));
    }

    private CreateAccountActivity createAccount(String email, String password, String confirmation) {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.create_account).performClick();
        CreateAccountActivity screen = open(CreateAccountActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.first_name)).setText("Lee");
        ((EditText) screen.findViewById(R.id.last_name)).setText("Park");
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.password_confirmation)).setText(confirmation);
        screen.findViewById(R.id.create_account_button).performClick();
        return screen;
    }

    @Test
    public void createAnAccount() throws Exception {
        CreateAccountActivity screen = createAccount("lee.park@example.com", "long-enough", "long-enough");
        Waiting.until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        User user = new User();
        assertTrue(user.loggedIn);
        assertEquals("lee.park@example.com", user.email);
        assertEquals("", user.password);
        assertEquals("Lee", server.users.get(user.primaryKey).get("first_name").getAsString());
    }

    @Test
    public void createAnAccountChecksThePasswordFirstAndRefusesAKnownEmail() throws Exception {
        CreateAccountActivity screen = createAccount("lee.park@example.com", "short", "short");
        assertEquals(screen.getString(R.string.your_password_should_have_8_or_more_letters),
                ((TextInputLayout) screen.findViewById(R.id.input_layout_password)).getError().toString());
        screen = createAccount("lee.park@example.com", "long-enough", "long-enougH");
        assertEquals(screen.getString(R.string.err_msg_passwords_not_match),
                ((TextInputLayout) screen.findViewById(R.id.input_layout_password_confirmation)).getError().toString());
        assertTrue(server.receivedAt("/user/").isEmpty());

        screen = createAccount("Dana.Reyes@example.com", "long-enough", "long-enough");
        waitForToast();
        assertEquals(screen.getString(R.string.user_already_exists_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void viewAndEditMyAccountOnceADay() throws Exception {
        Waiting.until(logIn("dana.reyes@example.com", "parking-2026")::isFinishing);
        AccountActivity account = open(AccountActivity.class, fromMenu(R.id.my_account));
        assertEquals("Dana Reyes", ((TextView) account.findViewById(R.id.first_name_text)).getText().toString());
        assertEquals("Blue hatchback", ((TextView) account.findViewById(R.id.vehicle_text)).getText().toString());

        account.findViewById(R.id.edit_details_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) account.findViewById(R.id.vehicle_text)).setText("Green van");
        account.findViewById(R.id.submit_btn).performClick();
        waitForToast();
        assertEquals(account.getString(R.string.user_updated), ShadowToast.getTextOfLatestToast());
        StubServer.Received put = server.receivedAt("/user/").get(server.receivedAt("/user/").size() - 1);
        assertEquals("PUT", put.method);
        assertEquals("str_vehicle_name=Green+van", put.body);
        Waiting.until(() -> account.findViewById(R.id.vehicle_text) instanceof TextView
                && !(account.findViewById(R.id.vehicle_text) instanceof EditText));
        assertEquals("Green van", ((TextView) account.findViewById(R.id.vehicle_text)).getText().toString());

        ShadowToast.reset();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        account.findViewById(R.id.edit_details_btn).performClick();
        waitForToast();
        assertEquals(account.getString(R.string.not_allowed_to_edit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldsLeftShowingNoneOnFileAreNotSent() throws Exception {
        Waiting.until(logIn("kim.tran@example.com", "curbs-and-meters")::isFinishing);
        AccountActivity account = open(AccountActivity.class, fromMenu(R.id.my_account));
        account.findViewById(R.id.edit_details_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) account.findViewById(R.id.postal_code_text)).setText("94107");
        account.findViewById(R.id.submit_btn).performClick();
        waitForToast();
        assertEquals("str_postal_code1=94107", server.receivedAt("/user/").get(server.receivedAt("/user/").size() - 1).body);
    }

    @Test
    public void addACardScannedWithTheCamera() throws Exception {
        Waiting.until(logIn("sam.okafor@example.com", "meters-and-lots")::isFinishing);
        AccountActivity account = open(AccountActivity.class, fromMenu(R.id.my_account));
        account.findViewById(R.id.edit_details_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(account.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        account.findViewById(R.id.credit_card_text).performClick();
        Intent scan = shadowOf(account).getNextStartedActivity();
        assertEquals("io.card.payment.CardIOActivity", scan.getComponent().getClassName());

        // card.io's part: the camera reads the card and hands it back (its activity's bytecode
        // does not load under Robolectric's instrumentation, so the test names it only)
        shadowOf(account).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard("4242424242424242", 12, 2030, "123", null, null)));
        waitForToast();
        assertEquals(account.getString(R.string.user_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("4242", server.users.get("102").get("str_card_last_four").getAsString());
        StubServer.Received put = server.receivedAt("/user/").get(server.receivedAt("/user/").size() - 1);
        assertTrue(put.body, put.body.startsWith("token=tok_"));
    }

    @Test
    public void changePasswordOnTheWebsiteComesBackWithTheMessage() throws Exception {
        Waiting.until(logIn("sam.okafor@example.com", "meters-and-lots")::isFinishing);
        AccountActivity account = open(AccountActivity.class, fromMenu(R.id.my_account));
        account.findViewById(R.id.user_password_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = account.findViewById(R.id.webview);
        assertEquals("https://www.melnerio.example/accounts/password_change", shadowOf(page).getLastLoadedUrl());

        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.melnerio.example/accounts/password_change/?error=1"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.melnerio.example/accounts/password_change/done/"));
        waitForToast();
        assertEquals(account.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        Waiting.until(() -> account.findViewById(R.id.webview) == null);
    }

    @Test
    public void signOutForgetsTheUser() throws Exception {
        Waiting.until(logIn("dana.reyes@example.com", "parking-2026")::isFinishing);
        AccountActivity account = open(AccountActivity.class, fromMenu(R.id.my_account));
        shadowOf(account).getOptionsMenu().performIdentifierAction(R.id.sign_out, 0);
        assertTrue(account.isFinishing());
        User user = new User();
        assertFalse(user.loggedIn);
        assertEquals("", user.email);

        // the next account request carries no one's credentials, and the server refuses it
        try {
            ServerAgent.fetchUser();
            throw new AssertionError("fetched a user after signing out");
        } catch (ServerAgent.ServerException refused) {
            assertEquals(Outcome.AUTH_ERROR, refused.code);
        }
        List<StubServer.Received> sent = server.receivedAt("/user/");
        assertNull(sent.get(sent.size() - 1).headers.get("Authorization"));
    }

    @Test
    public void myReservationsInStartOrderOpenTheirDetailsAndRefreshFromNone() throws Exception {
        List<JsonObject> made = new ArrayList<>(server.reservations);
        server.reservations.clear();
        Waiting.until(logIn("dana.reyes@example.com", "parking-2026")::isFinishing);
        AccountHistoryActivity history = open(AccountHistoryActivity.class, fromMenu(R.id.reservations));
        Waiting.until(() -> Screens.texts(history).contains(history.getString(R.string.no_reservations)));

        server.reservations.addAll(made);
        history.findViewById(R.id.refresh).performClick();
        Waiting.until(() -> Screens.texts(history).contains("Mission Street Garage"));
        List<String> texts = Screens.texts(history);
        assertTrue(texts.indexOf("Upcoming reservations") < texts.indexOf("Harbor Lot B"));
        assertTrue(texts.indexOf("Harbor Lot B") < texts.indexOf("Previous reservations"));
        assertTrue(texts.indexOf("Previous reservations") < texts.indexOf("Mission Street Garage"));

        // section titles stand at 0 and 2
        ListView list = history.findViewById(R.id.reservations);
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.melnerio.example/reservation/482913/", next.getStringExtra("uri"));
    }

    @Test
    public void reservationSupportTakesASixDigitNumberToAMail() {
        assertNull(fromMenu(R.id.reservation_support));
        ReservationSupportFragment support = (ReservationSupportFragment)
                map.getSupportFragmentManager().findFragmentByTag(ReservationSupportFragment.TAG);
        support.inputResNumber.setText("48291");
        support.getView().findViewById(R.id.reservation_support_submit).performClick();
        assertEquals(support.getString(R.string.please_enter_valid_reservation_number), support.inputResNumberLayout.getError().toString());
        assertNull(shadowOf(map).getNextStartedActivity());

        support.inputResNumber.setText("482913");
        assertFalse(support.inputResNumberLayout.isErrorEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        support.getView().findViewById(R.id.reservation_support_submit).performClick();
        Intent mail = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", app.support.AppConfig.supportEmail, null), mail.getData());
        assertEquals(map.getString(R.string.reservation) + " - 482913", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" Android " + android.os.Build.VERSION.RELEASE + ")"));

        // a phone without an e-mail app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(fromMenu(R.id.reservation_support));
        support = (ReservationSupportFragment) map.getSupportFragmentManager().findFragmentByTag(ReservationSupportFragment.TAG);
        support.inputResNumber.setText("482913");
        shadowOf(Looper.getMainLooper()).idle();
        support.getView().findViewById(R.id.reservation_support_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }
}
