package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionService;
import com.jalteren.sdk.autotelligent.terminals.LocationLog;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionLocationUpdateService;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionManager;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionSyncTask;
import com.jalteren.sdk.datastream.DataStreamScheduler;
import com.jalteren.sdk.datastream.DataStreamStore;
import com.jalteren.sdk.datastream.DataStreamSyncTask;
import com.jalteren.sdk.geolocation.GeofenceBroadcastRelay;
import com.jalteren.sdk.geolocation.GeofenceService;
import com.jalteren.sdk.geolocation.LocationBroadcastReceiver;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.phs.PhsTimerImpl;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/** What the SDK senses and uploads once the app started it, the phone's part handed in by the test. */
@RunWith(RobolectricTestRunner.class)
public class SensingTest {

    StubServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.accessTokenLifetimeMs = 60 * 60 * 1000L;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** The app starts the SDK, which signs in. */
    void startFromApp() throws InterruptedException {
        ((MelnerioApplication) app).initJalteren();
        JalterenCore.authProvider.getAccessToken();
        Waiting.until(() -> JalterenCore.authProvider.hasAccessToken() && JalterenCore.authProvider.pendingRequest == null);
        server.received.clear();
    }

    /** Play services, once connected, sends the SDK's location source a batch on its PendingIntent. */
    void locate(Location... batch) throws Exception {
        PlayServicesLocationSource source = (PlayServicesLocationSource) GeolocationController.getInstance().locationSource;
        if (source.pendingIntent == null) {
            source.startLocationUpdates();
        }
        source.pendingIntent.send(app, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Arrays.asList(batch))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Play services recognizes an activity: it sends the SDK's PendingIntent, and the system runs the job its receiver queues. */
    void recognize(int activityType) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(activityType, 90),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        String extra = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
        app.sendBroadcast(CommonJobServiceIntentReceiver.wrapIntent(app, new Intent(app, ActivityRecognitionService.class), 123)
                .putExtra(extra, result));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(123));
        Robolectric.buildService(ActivityRecognitionService.class).create().get()
                .onHandleWork(new Intent(app, ActivityRecognitionService.class).putExtra(extra, result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationsFromPlayServicesReachTheListeners() throws Exception {
        startFromApp();
        List<Location> heard = new ArrayList<>();
        GeolocationController.getInstance().addOnGeolocationChangeListener(heard::add);
        locate(at(32.7767, -96.7970, System.currentTimeMillis() - 1000), at(32.7767, -96.7960, System.currentTimeMillis()));
        assertEquals(2, heard.size());
        assertEquals(-96.7960, GeolocationController.getInstance().lastLocation.getLongitude(), 1e-9);
    }

    @Test
    public void aDriveAndThenAWalkIsAParkingSpot() throws Exception {
        startFromApp();
        AtomicInteger detected = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                detected.incrementAndGet();
            }
        }, new IntentFilter("com.jalteren.sdk.parking_spot_detected"));
        locate(at(32.7772, -96.7965, System.currentTimeMillis()));
        recognize(DetectedActivity.IN_VEHICLE);
        recognize(DetectedActivity.ON_FOOT);
        Waiting.until(() -> server.receivedAt("/park_event").size() == 1);
        assertEquals(1, detected.get());
        JsonObject spot = JsonParser.parseString(server.receivedAt("/park_event").get(0).body).getAsJsonObject();
        assertTrue(spot.toString(), spot.toString().contains("32.7772"));
    }

    @Test
    public void withSpotCollectionOffNothingIsPosted() throws Exception {
        // the consent slide's switch, off
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("jalteren_spots_collect_enabled", false).commit();
        startFromApp();
        locate(at(32.7772, -96.7965, System.currentTimeMillis()));
        recognize(DetectedActivity.IN_VEHICLE);
        recognize(DetectedActivity.ON_FOOT);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.receivedAt("/park_event").isEmpty());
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

    static Location moving(double latitude, double longitude) {
        Location location = at(latitude, longitude, System.currentTimeMillis());
        location.setSpeed(12);
        location.setBearing(90);
        location.setAccuracy(8);
        return location;
    }

    int stored(int type) {
        try (DataStreamStore store = new DataStreamStore(app)) {
            for (Pair<Integer, Integer> count : store.getTypeCounts()) {
                if (count.first == type) return count.second;
            }
        }
        return 0;
    }

    @Test
    public void probeSamplesJoinTheDataStream() throws Exception {
        startFromApp();
        // a sample, one 5 m on (too close), one 100 m on, and a fix without speed or bearing
        locate(moving(32.7767, -96.7970), moving(32.7767, -96.79695), moving(32.7767, -96.7960),
                at(32.7767, -96.7950, System.currentTimeMillis()));
        assertEquals(2, ((PhsManager) PhsManager.getInstance()).phsQueue.size());
        Waiting.until(() -> stored(2) == 2);
        // the first usable fix started the priority timer, whose run ends at its first tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(Integer.MIN_VALUE, ((PhsTimerImpl) ((PhsManager) PhsManager.getInstance()).timer).remainingMs);
    }

    @Test
    public void theDataStreamUploadsThroughItsWorkAndKeepsWhatIsRefused() throws Exception {
        startFromApp();
        locate(moving(32.7767, -96.7970), moving(32.7767, -96.7960));
        Waiting.until(() -> stored(2) == 2);

        server.outage = true;
        AtomicReference<ISyncTask.SyncResult> refused = new AtomicReference<>();
        try (DataStreamSyncTask task = new DataStreamSyncTask(app)) {
            new Thread(() -> refused.set(task.sync())).start();
            Waiting.until(() -> refused.get() != null);
        } finally {
            server.outage = false;
        }
        assertEquals(2, stored(2));

        // the system's job scheduler starts the periodic upload
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(DataStreamScheduler.periodicSyncTag).get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerImpl.getInstance(app).startWork(work.getId().toString());
            }
        }
        Waiting.until(() -> server.receivedAt("/v1/datastream").size() == 2 && stored(2) == 0);
        JsonObject payload = JsonParser.parseString(server.receivedAt("/v1/datastream").get(1).body).getAsJsonObject();
        assertEquals(2, payload.getAsJsonArray("dat").size());
    }

    @Test
    public void mobileStatisticsAreSampledIntoTheDataStream() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        startFromApp();
        Waiting.until(() -> stored(1) == 1);
        try (DataStreamStore store = new DataStreamStore(app)) {
            assertTrue(store.getPages(Long.MAX_VALUE).get(0).getEntities().get(0).contains("\"tz\""));
        }
    }

    @Test
    public void sessionAndMotionFollowTheConfigurationThatTurnsThemOn() throws Exception {
        Configuration.Builder builder = new Configuration.Builder(app);
        builder.sessionEnabled = true;
        builder.experimentalEnabled = true;
        JalterenCore.initialize(app, builder.build());
        locate(moving(32.7767, -96.7970));
        locate(moving(32.7767, -96.7960));
        Waiting.until(() -> server.receivedAt("/v1/session").size() == 1);
        assertEquals("-96.797", server.receivedAt("/v1/session").get(0).query.get("lon"));
        assertTrue(JalterenCore.motionListener.moving);
        // still for two minutes
        recognize(DetectedActivity.STILL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(JalterenCore.motionListener.moving);
        assertEquals(1, server.receivedAt("/v1/session").size());
    }

    @Test
    public void geofenceTransitionsReachTheReceiversOfTheirIdOnly() throws Exception {
        startFromApp();
        List<String> heard = new ArrayList<>();
        GeofenceBroadcastRelay relay = new GeofenceBroadcastRelay(app);
        relay.registerExitReceiver("home", new LocationBroadcastReceiver() {
            @Override
            public void handleLocation(Location location) {
                heard.add("home exit " + location.getLatitude());
            }
        });
        relay.registerEnterReceiver("home", new LocationBroadcastReceiver() {
            @Override
            public void handleLocation(Location location) {
                heard.add("home enter");
            }
        });
        Geofence home = new Geofence.Builder().setRequestId("home").setCircularRegion(32.7767, -96.797, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        // Play services' geofencing sends the SDK's PendingIntent an exit event, which starts its service
        Intent event = new Intent(app, GeofenceService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list",
                        new ArrayList<>(Arrays.asList(SafeParcelableSerializer.serializeToBytes((SafeParcelable) home))))
                .putExtra("com.google.android.location.intent.extra.triggering_location", at(32.7790, -96.797, System.currentTimeMillis()));
        Robolectric.buildService(GeofenceService.class).create().get().onHandleWork(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("home exit 32.779"), heard);
    }

    @Test
    public void terminalsAreKeptAndUploadedHourly() throws Exception {
        startFromApp();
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
        startFromApp();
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
