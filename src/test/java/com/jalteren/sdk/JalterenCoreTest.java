package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.transport.RequestExecutor;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.tools.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/** The in-app SDK as the app starts it, against the stand-in account service. */
@RunWith(RobolectricTestRunner.class)
public class JalterenCoreTest {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.accessTokenLifetimeMs = 60 * 60 * 1000L;
        // the SDKs the tests before started may still have requests under way
        int seen;
        do {
            seen = server.received.size();
            Thread.sleep(1000);
        } while (server.received.size() != seen);
        server.received.clear();
        server.sessions.clear();
    }

    @After
    public void tearDown() {
        JalterenCore.reset();
    }

    private void startFromApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((MelnerioApplication) app).initJalteren();
    }

    /** What a request that needs a session does: ask for the token, wait until one is held. */
    private String signedIn() throws InterruptedException {
        JalterenCore.authProvider.getAccessToken();
        Waiting.until(() -> JalterenCore.authProvider.hasAccessToken() && JalterenCore.authProvider.pendingRequest == null);
        return JalterenCore.authProvider.getAccessToken();
    }

    @Test
    public void startsFromTheAppAndIsReadyOnceRegistered() throws Exception {
        startFromApp();
        assertTrue(JalterenCore.isInitialized());
        assertTrue(JalterenCore.getConfiguration().isSpotTrackingAvailable());
        AtomicInteger ready = new AtomicInteger();
        JalterenCore.addOnJalterenReadyListener(ready::incrementAndGet);

        // the first request that needs a session registers the device
        JalterenCore.authProvider.getAccessToken();
        Waiting.until(() -> ready.get() == 1);
        assertTrue(JalterenCore.authProvider.hasAccessToken());
        assertEquals(1, server.receivedAt("/v1/Users").size());
    }

    @Test
    public void withoutLocationPermissionNothingStarts() {
        ((MelnerioApplication) RuntimeEnvironment.getApplication()).initJalteren();
        assertFalse(JalterenCore.isInitialized());
    }

    @Test
    public void aMissingAppKeyIsRefused() {
        Configuration.Builder builder = new Configuration.Builder(RuntimeEnvironment.getApplication());
        builder.appKey = null;
        try {
            builder.build();
            fail();
        } catch (Configuration.ConfigurationException e) {
            assertEquals("Application key is not set.", e.getMessage());
        }
    }

    @Test
    public void aRegistrationTheServerRefusesReachesTheListenersAsItsError() throws Exception {
        startFromApp();
        AtomicReference<Error> failure = new AtomicReference<>();
        JalterenCore.authProvider.listeners.add(new AuthenticationProvider.AuthenticationListener() {
            @Override
            public void onAuthenticated(String accessToken) {
            }

            @Override
            public void onAuthenticationFailed(Error error) {
                failure.set(error);
            }

            @Override
            public void onRefreshTokenFailed() {
            }
        });
        String appKey = server.apps.put("melnerio-consumer", "another-key");
        try {
            JalterenCore.authProvider.getAccessToken();
            Waiting.until(() -> failure.get() != null);
        } finally {
            server.apps.put("melnerio-consumer", appKey);
        }
        assertEquals(Error.Type.SERVER_ERROR, failure.get().type);
        assertEquals(2010, failure.get().errorCode);
        assertFalse(JalterenCore.authProvider.hasAccessToken());
    }

    @Test
    public void anExpiredTokenIsRenewed() throws Exception {
        startFromApp();
        server.accessTokenLifetimeMs = -60000;
        JalterenCore.authProvider.getAccessToken();
        Waiting.until(() -> JalterenCore.authProvider.hasAccessToken() && JalterenCore.authProvider.pendingRequest == null);
        // renewals from here on get a token that lasts
        server.accessTokenLifetimeMs = 60 * 60 * 1000L;
        assertNull("an expired token is not handed out", JalterenCore.authProvider.getAccessToken());

        Waiting.until(() -> JalterenCore.authProvider.getAccessToken() != null);
        assertEquals(1, server.receivedAt("/v1/renewToken").size());
        assertEquals(1, server.receivedAt("/v1/Users").size());
    }

    @Test
    public void aRefusedRenewalSignsOutAndAsksToAuthenticateAgain() throws Exception {
        startFromApp();
        AtomicBoolean reauthenticate = new AtomicBoolean();
        JalterenCore.authListeners.add(new JalterenCore.AuthenticationListener() {
            @Override
            public void onAuthenticated() {
            }

            @Override
            public void onReauthenticationRequired() {
                reauthenticate.set(true);
            }
        });
        server.accessTokenLifetimeMs = -60000;
        signedIn();
        // the session ends before any renewal of the expired token can reach it
        server.sessions.clear();
        server.accessTokenLifetimeMs = 60 * 60 * 1000L;

        JalterenCore.authProvider.getAccessToken();
        Waiting.until(reauthenticate::get);
        assertEquals(1, server.receivedAt("/v1/signout").size());
        assertNull(JalterenCore.signOutRequest);
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        startFromApp();
        signedIn();
        AtomicReference<Boolean> result = new AtomicReference<>();
        new UserManager().authProvider.signOut(new UserManager.UserSignOutListener() {
            @Override
            public void onResult(Boolean signedOut) {
                result.set(signedOut);
            }

            @Override
            public void onError(Error error) {
                fail(error.toString());
            }
        });
        Waiting.until(() -> result.get() != null);
        assertTrue(result.get());
        assertFalse(JalterenCore.authProvider.hasAccessToken());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void theVehicleIdChangesEveryNightAt3() {
        startFromApp();
        String vehicleId = JalterenCore.getConfiguration().getVehicleId();
        assertEquals(vehicleId, JalterenCore.getConfiguration().getVehicleId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
        assertNotEquals(vehicleId, JalterenCore.getConfiguration().getVehicleId());
    }

    @Test
    public void removingTheTaskTearsEverythingDown() throws Exception {
        startFromApp();
        assertTrue(ConfigurationRegistry.entries.contains(RequestExecutor.getInstance()));
        JalterenCore.resetOnTaskRemoved = true;
        Robolectric.buildService(ResourcesClearService.class).create().get().onTaskRemoved(null);
        JalterenCore.resetOnTaskRemoved = false;

        assertFalse(JalterenCore.isInitialized());
        assertTrue(ConfigurationRegistry.entries.isEmpty());
        assertNull(RequestExecutor.getInstance().queue);
        JalterenCore.dataStreamController.thread.join(5000);
        assertFalse(JalterenCore.dataStreamController.thread.isAlive());
    }

    @Test
    public void aPendingRequestIsCancelledOnTheSixthRefresh() throws Exception {
        startFromApp();
        AuthenticationProvider auth = JalterenCore.authProvider;
        auth.refreshAuthentication();
        Object pending = auth.pendingRequest;
        for (int i = 0; i < 5; i++) {
            auth.refreshAuthentication();
            assertEquals(pending, auth.pendingRequest);
        }
        auth.refreshAuthentication();
        assertNull(auth.pendingRequest);
    }
}
