package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.parkings.ParkingStore;
import stub.server.StubServer;

/** What a user adds to the map, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContributingTest {

    @Test
    public void aLotAddedFromTheMapIsPostedWithItsPhotoAndShown() throws Exception {
        StubServer server = StubServer.start();
        MainActivity map = MapScreenTest.mapReady();
        LatLng spot = new LatLng(32.7790, -96.8000);
        CreatorImpl.shown.longPress(spot);
        Waiting.until(() -> !map.formattedAddress.isEmpty());
        assertTrue(map.addingLot);
        String address = map.formattedAddress;

        // the add button snapshots the map and opens the lot's form
        map.findViewById(R.id.add_lot_btn).performClick();
        Waiting.until(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(address, asked.getStringExtra("formatted_address"));
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddLotActivity add = Screens.open(AddLotActivity.class, asked);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.add_lot_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.update_lot_photo_required)));

        // a photo from the gallery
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
}
