package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.SwitchPreference;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionService;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.preferences.UserMainPreferencesActivity;
import com.melnerio.consumer.activity.preferences.UserPreferencesPhotoActivity;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.facility.WifiDataLoader;
import app.parkings.ParkingStore;
import stub.server.StubServer;

/** What a user adds to the map, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContributingTest {

    /** A long press on the map, its add button, and in the lot's form a photo from the gallery. */
    static AddLotActivity lotFormWithAPhoto(MainActivity map, LatLng spot) throws Exception {
        CreatorImpl.shown.longPress(spot);
        Waiting.until(() -> !map.formattedAddress.isEmpty());
        assertTrue(map.addingLot);
        String address = map.formattedAddress;

        // the add button snapshots the map and opens the lot's form
        map.findViewById(R.id.add_lot_btn).performClick();
        Waiting.until(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(map).peekNextStartedActivityForResult().intent;
        assertEquals(address, asked.getStringExtra("formatted_address"));
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddLotActivity add = Screens.open(AddLotActivity.class, asked);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.add_lot_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.update_lot_photo_required)));

        File photo = new File(add.getCacheDir(), "entrance.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.choose_image_btn).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, photo.getPath()));
        ((EditText) add.findViewById(R.id.add_lot_description)).setText("Open to the public after 6pm");
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    @Test
    public void aLotAddedFromTheMapIsPostedWithItsPhotoAndShown() throws Exception {
        StubServer server = StubServer.start();
        MainActivity map = MapScreenTest.mapReady();
        LatLng spot = new LatLng(32.7790, -96.8000);
        AddLotActivity add = lotFormWithAPhoto(map, spot);
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        String address = asked.getStringExtra("formatted_address");
        add.findViewById(R.id.add_lot_btn).performClick();
        Waiting.until(add::isFinishing);

        JsonObject lot = server.lots.get(String.valueOf(add.lotId));
        assertEquals(address, lot.get("name").getAsString());
        assertEquals("Open to the public after 6pm", lot.get("description").getAsString());
        assertEquals(1, lot.getAsJsonArray("photos").size());
        assertEquals(1, ParkingStore.findByZone(String.valueOf(add.lotId)).size());

        // back on the map, the new lot shows
        shadowOf(map).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        CreatorImpl.shown.pan(spot, 16);
        Waiting.until(() -> MapScreenTest.markers().contains(spot));
    }

    @Test
    public void offWifiALotWaitsThenUploadsOnWifiAndARefusedUploadKeepsIt() throws Exception {
        StubServer server = StubServer.start();
        MainActivity map = MapScreenTest.mapReady();
        AddLotActivity add = lotFormWithAPhoto(map, new LatLng(32.7790, -96.8000));
        // on the phone's mobile data, it is kept for Wi-Fi
        assertEquals(View.VISIBLE, add.addLotBtnViaWifi.getVisibility());
        add.addLotBtnViaWifi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.lot_saved_to_storage)));
        assertTrue(server.receivedAt("/admin/pep/lot").isEmpty());

        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        UserPreferencesPhotoActivity uploads = Screens.open(UserPreferencesPhotoActivity.class, Screens.tap(Screens.preferencesOf(settings), "photo_uploads"));
        PreferenceFragment uploadsScreen = Screens.preferencesOf(uploads);
        assertEquals("1", uploadsScreen.findPreference("remaining_lots").getSummary().toString());
        WaitingUploadsActivity waiting = Screens.open(WaitingUploadsActivity.class, Screens.tap(uploadsScreen, "remaining_photos"));
        assertTrue(Screens.texts(waiting).contains(waiting.getString(R.string.upload_waiting)));

        // on Wi-Fi, with the server down, the lot stays
        ConnectivityManager connectivity = waiting.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.outage = true;
        try {
            waiting.findViewById(R.id.upload).performClick();
            Waiting.until(() -> !server.receivedAt("/admin/pep/lot").isEmpty() && !WifiDataLoader.loading);
        } finally {
            server.outage = false;
        }
        assertTrue(WifiDataLoader.hasSavedLots());

        waiting.findViewById(R.id.upload).performClick();
        Waiting.until(() -> !WifiDataLoader.loading && !WifiDataLoader.hasSavedLots());
        assertEquals(2, server.receivedAt("/admin/pep/lot").size());
        assertEquals(1, server.receivedAt("/asset").size());
    }

    @Test
    public void whileDrivingTheBlockAlongTheWayOpensForItsUpdateAndIsLeftBehind() throws Exception {
        StubServer.start();
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        MainActivity map = MapScreenTest.mapReady();
        UserMainPreferencesActivity settings = Screens.open(UserMainPreferencesActivity.class, Screens.fromMenu(map, R.id.settings));
        PreferenceFragment screen = Screens.preferencesOf(settings);
        ((SwitchPreference) screen.findPreference("user_internal_mode")).setChecked(true);
        ((SwitchPreference) screen.findPreference("automatic_block_selection")).setChecked(true);
        MapScreenTest.slideLayersTo(map, map.layersSlider.getMax());
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").size() == 1);

        while (shadowOf(map).getNextStartedActivityForResult() != null) {
            // the settings, opened above
        }
        // Play services recognizes a drive; the map follows the locations
        Intent driving = new Intent(map, ActivityRecognitionService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        Robolectric.buildService(ActivityRecognitionService.class).create().get().onHandleWork(driving);
        map.locationBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AroundTheMapTest.locationAt(new LatLng(32.7766, -96.7976));
        Waiting.until(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        Intent update = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(UpdateSpaceActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("B-1500-MAIN", update.getStringExtra("pk_meter"));

        // back from the update screen, five locations away from any block leave it behind
        shadowOf(map).receiveResult(update, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 5; i++) {
            AroundTheMapTest.locationAt(new LatLng(32.7700 - i * 0.001, -96.7900));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Waiting.until(() -> map.selectedParkableManager.getCurrentParkable() == null);
    }
}
