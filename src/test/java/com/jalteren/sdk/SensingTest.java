package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.autotelligent.terminals.LocationLog;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionLocationUpdateService;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionManager;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionSyncTask;
import com.jalteren.sdk.utils.RouteCodec;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.tools.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/** What the SDK senses and uploads once the app started it, the phone's part handed in by the test. */
@RunWith(RobolectricTestRunner.class)
public class SensingTest {

    StubServer server;
    Application app;

    @Before
    public void startFromApp() throws Exception {
        server = StubServer.start();
        server.accessTokenLifetimeMs = 60 * 60 * 1000L;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((MelnerioApplication) app).initJalteren();
        JalterenCore.authProvider.getAccessToken();
        Waiting.until(() -> JalterenCore.authProvider.hasAccessToken() && JalterenCore.authProvider.pendingRequest == null);
    }

    @After
    public void tearDown() {
        JalterenCore.reset();
    }

    static Location at(double latitude, double longitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    static int rows(LocationLog log, boolean terminals) {
        List<Location> rows = log.queryLocations(0, Long.MAX_VALUE, terminals);
        return rows == null ? 0 : rows.size();
    }

    /** Play services sends the monitor's PendingIntent a batch; the system runs the job the receiver queues. */
    void deliver(TerminalDetectionManager manager, Location... batch) throws Exception {
        Intent result = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Arrays.asList(batch)));
        manager.thread.monitor.pendingIntent.send(app, 0, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(125));
        Robolectric.buildService(TerminalDetectionLocationUpdateService.class).create().get().onHandleWork(result);
    }

    @Test
    public void terminalsAreKeptAndUploadedHourly() throws Exception {
        TerminalDetectionManager manager = new TerminalDetectionManager(app);
        LocationLog log = manager.thread.log;
        long start = System.currentTimeMillis() - 600000;
        // a drive east, then six minutes standing where it ended
        deliver(manager, at(32.7767, -96.7970, start), at(32.7767, -96.7900, start + 60000), at(32.7767, -96.7830, start + 120000));
        deliver(manager, at(32.7767, -96.7830, start + 240000), at(32.7768, -96.7830, start + 480000));
        Waiting.until(() -> rows(log, false) == 5 && rows(log, true) == 1);

        // the hour is up: the system's job scheduler starts the scheduled work
        WorkInfo sync = WorkManager.getInstance(app).getWorkInfosByTag(TerminalDetectionSyncTask.class.getName()).get().get(0);
        WorkManagerImpl.getInstance(app).startWork(sync.getId().toString());
        Waiting.until(() -> server.receivedAt("/v1/triplibrary").size() == 1 && rows(log, false) == 0);
        JsonObject body = JsonParser.parseString(server.receivedAt("/v1/triplibrary").get(0).body).getAsJsonObject();
        assertEquals(1, body.getAsJsonArray("rawpoints").size());
        assertEquals(1, body.getAsJsonArray("rawterminals").size());
        assertEquals(-96.7830, body.getAsJsonArray("rawterminals").get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
        assertEquals(JalterenCore.getConfiguration().getVehicleId(), body.get("sensorId").getAsString());
        assertEquals(0, rows(log, true));

        manager.shutdown();
        manager.thread.join(5000);
        assertFalse(manager.thread.isAlive());
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(sync.getId()).get().getState());
    }

    @Test
    public void aRefusedTripUploadKeepsTheLocations() throws Exception {
        TerminalDetectionManager manager = new TerminalDetectionManager(app);
        long start = System.currentTimeMillis() - 600000;
        deliver(manager, at(32.7767, -96.7970, start), at(32.7767, -96.7900, start + 60000));
        Waiting.until(() -> rows(manager.thread.log, false) == 2);
        server.outage = true;
        // as the worker does, off the main thread, where the answers are delivered
        AtomicReference<ISyncTask.SyncResult> result = new AtomicReference<>();
        try (TerminalDetectionSyncTask task = new TerminalDetectionSyncTask(app)) {
            new Thread(() -> result.set(task.sync())).start();
            Waiting.until(() -> result.get() != null);
            assertEquals(ISyncTask.SyncResult.RESCHEDULE, result.get());
        } finally {
            server.outage = false;
        }
        assertEquals(2, rows(manager.thread.log, false));
        manager.shutdown();
    }

    @Test
    public void theRouteCodecWritesThePolylineFormat() {
        StringBuffer encoded = new StringBuffer();
        RouteCodec codec = new RouteCodec();
        for (long value : new long[] {3850000, -12020000, 0, -1, 1}) {
            codec.encodeNumber(value, encoded);
        }
        assertEquals("_p~iF~ps|U?@A", encoded.toString());
    }
}
