package com.melnerio.consumer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.fragment.MapFragmentWithTouch;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import app.location.LocationTracker;
import app.parkings.ParkingPrefs;
import app.permission.LocationPermissions;
import app.ui.fragments.PermissionRequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stub.server.StubServer;

/** Around the map: my location, the nearest parking, the car's saved spot, banners; locations come as Play services hands them to LocationTracker. */
@RunWith(RobolectricTestRunner.class)
public class AroundTheMapTest {

    static final LatLng PARKED = new LatLng(32.7801, -96.8003);

    @Before
    public void serverUp() throws Exception {
        StubServer.start();
    }

    /** The phone's fused location provider hands the app a location. */
    static void locationAt(LatLng where) {
        Location location = new Location("fused");
        location.setLatitude(where.latitude);
        location.setLongitude(where.longitude);
        LocationTracker.callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    private static CreatorImpl.Shape car() {
        for (CreatorImpl.Shape marker : CreatorImpl.shown.shapes("m")) {
            if (RuntimeEnvironment.getApplication().getString(R.string.your_car_is_here).equals(marker.props.get("Title"))) return marker;
        }
        return null;
    }

    private static void near(LatLng expected, Object actual) {
        assertEquals(expected.latitude, ((LatLng) actual).latitude, 1e-6);
        assertEquals(expected.longitude, ((LatLng) actual).longitude, 1e-6);
    }

    @Test
    public void theCarsSpotSavedFromTheMenuShowsAfterARestartLeadsBackToTheCarAndClears() throws Exception {
        MainActivity map = MapScreenTest.mapReady();
        // no location yet: the spot can't be told
        Screens.fromMenu(map, R.id.save_spot_wrapper);
        assertEquals(map.getString(R.string.melnerio_cant_determine_location),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(car());

        locationAt(PARKED);
        Screens.fromMenu(map, R.id.save_spot_wrapper);
        near(PARKED, car().props.get("Position"));
        assertEquals(map.getString(R.string.location_saved), ShadowToast.getTextOfLatestToast());

        // after a restart the car is on the map, and the menu's item leads back to it
        MainActivity again = MapScreenTest.mapReady();
        Waiting.until(() -> car() != null);
        CreatorImpl.shown.pan(MapScreenTest.ELM_STREET_LOT, 16);
        Screens.fromMenu(again, R.id.save_spot_wrapper);
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(car().props.get("Position")));
        assertTrue(car().is("InfoWindowShown"));

        // cleared, once the user says so
        Screens.fromMenu(again, R.id.clear_spot);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(car());
        assertEquals(again.getString(R.string.location_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDetectedParkingSpotAndTheSaveSpotShortcutSaveTheCar() throws Exception {
        MainActivity map = MapScreenTest.mapReady();
        locationAt(PARKED);
        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("com.jalteren.sdk.parking_spot_detected"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        near(PARKED, car().props.get("Position"));

        Screens.fromMenu(map, R.id.clear_spot);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(car());

        // as res/xml/shortcuts.xml gives the launcher
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(map, MainActivity.class.getName()).putExtra("shortcut_code", 13);
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        Waiting.until(() -> car() != null);
        near(PARKED, car().props.get("Position"));
    }

    @Test
    public void theMapIsAPlainMapWithTheScreensOwnControlsInPlaceOfItsOwn() throws Exception {
        MapScreenTest.mapReady();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, CreatorImpl.shown.settings.get("MapType"));
        assertEquals(false, CreatorImpl.shown.uiSettings.get("ZoomControlsEnabled"));
        assertEquals(false, CreatorImpl.shown.uiSettings.get("MyLocationButtonEnabled"));
        assertEquals(false, CreatorImpl.shown.uiSettings.get("CompassEnabled"));
        assertEquals(true, CreatorImpl.shown.uiSettings.get("RotateGesturesEnabled"));
    }

    @Test
    public void theLocationButtonWaitsForALocationThenMovesTheMapThereFollowsItAndPressedAgainTurnsItWithTheCompass() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        MainActivity map = MapScreenTest.mapReady();
        map.locationBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());

        locationAt(PARKED);
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(PARKED));
        assertEquals(17f, CreatorImpl.shown.camera.zoom, 0.01f);
        LatLng further = new LatLng(32.7820, -96.8010);
        locationAt(further);
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(further));

        // moved away by hand, the button brings the map back to the last location
        CreatorImpl.shown.pan(MapScreenTest.MAIN_STREET_GARAGE, 15);
        map.locationBtn.performClick();
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(further));

        // pressed again, the map turns with the phone's heading: lying flat, magnetic north to its right, its top faces west
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        map.locationBtn.performClick();
        assertEquals(R.drawable.ic_near_me_white_24dp, shadowOf(map.locationBtn.getDrawable()).getCreatedFromResId());
        for (int reading = 0; reading < 5; reading++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build(), accelerometer);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {20, 0, -40}).build(), magnetometer);
        }
        Waiting.until(() -> CreatorImpl.shown.camera.tilt == 45f);
        assertEquals(270f, CreatorImpl.shown.camera.bearing, 0.5f);
        near(further, CreatorImpl.shown.camera.target);

        // away and back, the screen is kept on while the map follows
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        assertTrue(shadowOf(sensors).hasListener(map.orientationTracker));
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // a drag away from the location leaves compass mode and stops following it, also while the
        // nearest-parking arrow is shown and takes the map's touches (the garage just west of the view)
        MapFragmentWithTouch mapFragment = (MapFragmentWithTouch) map.getSupportFragmentManager().findFragmentById(R.id.map);
        CreatorImpl.shown.pan(MapScreenTest.MAIN_STREET_GARAGE, 16);
        Waiting.until(() -> MapScreenTest.markers().contains(MapScreenTest.MAIN_STREET_GARAGE));
        double width = map.visibleBounds.northeast.longitude - map.visibleBounds.southwest.longitude;
        CreatorImpl.shown.pan(new LatLng(MapScreenTest.MAIN_STREET_GARAGE.latitude, MapScreenTest.MAIN_STREET_GARAGE.longitude + 0.8 * width), 16);
        Waiting.until(() -> mapFragment.touchListener == map.mapHelper);
        LatLng elsewhere = new LatLng(MapScreenTest.MAIN_STREET_GARAGE.latitude, MapScreenTest.MAIN_STREET_GARAGE.longitude + width);
        View touched = (View) mapFragment.getView().getParent();
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
        CreatorImpl.shown.pan(elsewhere, 16);
        shadowOf(Looper.getMainLooper()).idle();
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        assertFalse(shadowOf(sensors).hasListener(map.orientationTracker));
        assertEquals(0, map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locationAt(PARKED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(elsewhere, CreatorImpl.shown.camera.target);
    }

    @Test
    public void withNoParkingInViewTheArrowPointsAtTheNearestOneAndATapMovesTheMapThere() throws Exception {
        MainActivity map = MapScreenTest.mapReady();
        CreatorImpl.shown.pan(MapScreenTest.MAIN_STREET_GARAGE, 16);
        Waiting.until(() -> MapScreenTest.markers().contains(MapScreenTest.MAIN_STREET_GARAGE));
        assertTrue(map.mapHelper.getVisibility() != View.VISIBLE);

        // the garage is just west of the view, inside the area the map loaded
        double width = map.visibleBounds.northeast.longitude - map.visibleBounds.southwest.longitude;
        LatLng east = new LatLng(MapScreenTest.MAIN_STREET_GARAGE.latitude, MapScreenTest.MAIN_STREET_GARAGE.longitude + 0.8 * width);
        CreatorImpl.shown.pan(east, 16);
        Waiting.until(() -> map.mapHelper.getVisibility() == View.VISIBLE);
        assertEquals(MapHelper.ArrowDirection.Left, map.mapHelper.arrowDirection);
        float[] away = new float[1];
        Location.distanceBetween(east.latitude, east.longitude, MapScreenTest.MAIN_STREET_GARAGE.latitude, MapScreenTest.MAIN_STREET_GARAGE.longitude, away);
        assertEquals(String.format("%.1f %s", away[0] / 1609.34f, map.getString(R.string.miles)), ((TextView) map.findViewById(R.id.distance)).getText().toString());

        map.mapHelper.performClick();
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(MapScreenTest.MAIN_STREET_GARAGE));
        assertEquals(17.1f, CreatorImpl.shown.camera.zoom, 0.01f);
        Waiting.until(() -> map.mapHelper.getVisibility() != View.VISIBLE);
    }

    @Test
    public void withNoParkingInReachTheServersNearestDestinationsAreOfferedAndARefusalOffersNone() throws Exception {
        MainActivity map = MapScreenTest.mapReady();
        StubServer server = StubServer.start();
        // east Texas: Dallas is 150 km away
        CreatorImpl.shown.pan(new LatLng(32.0, -95.5), 16);
        Waiting.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        Dialog offered = ShadowDialog.getLatestDialog();
        assertEquals("5", server.receivedAt("/destination").get(0).query.get("lot_count"));
        assertEquals("Main St metered area", ((TextView) offered.findViewById(R.id.city1)).getText().toString());
        assertEquals("Dealey Plaza", ((TextView) offered.findViewById(R.id.city2)).getText().toString());
        offered.findViewById(R.id.city1).performClick();
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(new LatLng(32.7768, -96.7972)));
        assertTrue(ParkingPrefs.facilityLayer);

        // the server down, the arrow stays hidden and nothing is offered
        server.outage = true;
        try {
            int asked = server.receivedAt("/destination").size();
            CreatorImpl.shown.pan(new LatLng(30.2672, -97.7431), 16);
            Waiting.until(() -> server.receivedAt("/destination").size() > asked && map.mapHelper.searchTask == null);
            assertEquals(offered, ShadowDialog.getLatestDialog());
            assertTrue(map.mapHelper.getVisibility() != View.VISIBLE);
        } finally {
            server.outage = false;
        }
    }

    @Test
    public void withoutLocationPermissionTheButtonAsksAndARefusalForGoodOffersTheAppsSettings() throws Exception {
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waiting.until(() -> map.googleMap != null);
        map.locationBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(LocationPermissions.LOCATION_PERMISSIONS, shadowOf(map).getLastRequestedPermission().requestedPermissions);

        // refused with "don't ask again" (no rationale may be offered any more): the app's settings are offered
        PermissionRequestFragment asking = (PermissionRequestFragment) map.getSupportFragmentManager()
                .findFragmentByTag("permissions_request_fragment");
        asking.onRequestPermissionsResult(109, asking.permissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // allowed there, the map waits for a location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LocationPermissions.LOCATION_PERMISSIONS);
        ShadowToast.reset();
        asking.onActivityResult(2166, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());
    }

    /** The text of the banner the map shows, once its slide has run; null without one. */
    static String banner(MainActivity map) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = map.notificationPanel.findViewById(R.id.notification);
        return text == null || !map.notificationPanel.isShown() ? null : text.getText().toString();
    }

    @Test
    public void bannersThatComeWithTheLotsOpenTheirLinkAndOneClosedStaysClosed() throws Exception {
        MainActivity map = MapScreenTest.mapReady();
        Waiting.until(() -> "Streets around the arena close at 5pm.".equals(banner(map)));
        map.notificationPanel.findViewById(R.id.notification).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals("https://www.melnerio.example/events/game-day", page.getStringExtra("uri"));
        assertEquals("Game day", page.getStringExtra("title"));
        assertNull(banner(map));

        // the next reply for the area brings it again, until it is closed
        StubServer server = StubServer.start();
        CreatorImpl.shown.pan(new LatLng(32.70, -96.90), 16);
        Waiting.until(() -> "Streets around the arena close at 5pm.".equals(banner(map)));
        map.notificationPanel.findViewById(R.id.cancel).performClick();
        assertNull(banner(map));
        int asked = server.receivedAt("/lots").size();
        CreatorImpl.shown.pan(new LatLng(32.90, -96.70), 16);
        Waiting.until(() -> server.receivedAt("/lots").size() > asked);
        assertNull(banner(map));

        // one without a link shows its message, which OK closes
        CreatorImpl.shown.pan(new LatLng(37.7936, -122.394), 16);
        Waiting.until(() -> "Move your car on Tuesdays before 8am.".equals(banner(map)));
        map.notificationPanel.findViewById(R.id.notification).performClick();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, message.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(banner(map));
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}
