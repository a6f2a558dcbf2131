package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import app.location.LocationTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stub.server.StubServer;

/** Around the map: the car's saved spot; locations come as Play services hands them to LocationTracker. */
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
    public void theLocationButtonWaitsForALocationThenMovesTheMapThereAndFollowsIt() throws Exception {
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
    }
}
