package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dialogs.library.StyledDialog;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.facility.FacilityFetchTask;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;

import stub.server.StubServer;

/** The map screen's parkings, with the stand-in renderer and server. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /** In view where the map starts (the app's default place), and out of it. */
    static final LatLng MAIN_STREET_GARAGE = new LatLng(32.7772, -96.7965);
    static final LatLng ELM_STREET_LOT = new LatLng(32.7840, -96.8050);
    static final List<LatLng> MAIN_STREET_BLOCK = Arrays.asList(new LatLng(32.7765, -96.7978), new LatLng(32.777, -96.7966));

    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = StubServer.start();
        server.received.clear();
    }

    @After
    public void serverBack() {
        server.outage = false;
    }

    /** The map screen as the start reaches it, its map ready. */
    static MainActivity mapReady() throws InterruptedException {
        MainActivity map = Screens.mapScreen(null);
        Waiting.until(() -> map.googleMap != null);
        return map;
    }

    private Map<String, String> lastLotsRequest() {
        List<StubServer.Received> asked = server.receivedAt("/lots");
        return asked.isEmpty() ? Collections.emptyMap() : asked.get(asked.size() - 1).query;
    }

    /** The user drags the layers slider's thumb to a point and lets go; it snaps to the nearest stop. */
    static void slideLayersTo(MainActivity map, int progress) {
        map.layersSlider.onStartTrackingTouch(map.layersSlider);
        map.layersSlider.setProgress(progress);
        map.layersSlider.onStopTrackingTouch(map.layersSlider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** With both Dallas lots in view, the user opens the parking options, chooses, and applies them to the map. */
    private static void chooseOptions(MainActivity map, Consumer<ParkingOptionsActivity> choose) throws InterruptedException {
        CreatorImpl.shown.pan(new LatLng(32.7806, -96.8008), 15);
        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(MAIN_STREET_GARAGE) && markers().contains(ELM_STREET_LOT));
        applyOptions(map, choose);
    }

    private static void applyOptions(MainActivity map, Consumer<ParkingOptionsActivity> choose) {
        map.findViewById(R.id.parking_options).performClick();
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        ParkingOptionsActivity options = Screens.open(ParkingOptionsActivity.class, asked);
        choose.accept(options);
        options.findViewById(R.id.apply_filters_btn).performClick();
        shadowOf(map).receiveResult(asked, Activity.RESULT_OK, shadowOf(options).getResultIntent());
    }

    static List<LatLng> markers() {
        List<LatLng> at = new ArrayList<>();
        for (CreatorImpl.Shape marker : CreatorImpl.shown.shapes("m")) {
            if (marker.is("Visible")) at.add((LatLng) marker.props.get("Position"));
        }
        return at;
    }

    @Test
    public void parkingsForTheVisibleArea() throws Exception {
        // a server that is down: the failed fetch is told, and once it is back the area is asked again
        server.outage = true;
        MainActivity map = mapReady();
        Waiting.until(() -> ShadowToast.showedToast(map.getString(R.string.data_connection_unavailable)));
        assertEquals(FacilityFetchTask.REQUEST_ATTEMPTS, server.receivedAt("/lots").size());
        assertEquals(View.GONE, map.rateBoxProgress.getVisibility());
        assertFalse(markers().contains(MAIN_STREET_GARAGE));

        server.outage = false;
        // the failed area is asked again ten seconds on (the phone's clock and the map's)
        Thread.sleep(10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
        CreatorImpl.shown.pan(ELM_STREET_LOT, 16);
        Waiting.until(() -> markers().contains(ELM_STREET_LOT));
        assertFalse(markers().contains(MAIN_STREET_GARAGE));
        CreatorImpl.shown.pan(MAIN_STREET_GARAGE, 16);
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));

        CreatorImpl.shown.pan(ELM_STREET_LOT, 12);
        Waiting.until(() -> map.rateBoxTitleText.getText().toString().equals(map.getString(R.string.zoom_in_to_see_individual_parking_options)));
    }

    @Test
    public void aTappedLotShowsItsDetailsInTheBottomPanel() throws Exception {
        MainActivity map = mapReady();
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
        CreatorImpl.shown.tap(MAIN_STREET_GARAGE);
        Waiting.until(() -> Screens.texts(map).contains("Main Street Garage"));
        assertTrue(Screens.texts(map).contains("$5.00"));

        map.findViewById(R.id.lot_details_linear_layout).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(ParkableDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7004", details.getBundleExtra("facility").getString("id"));
        shadowOf(Looper.getMainLooper()).idle();

        map.findViewById(R.id.reserve).performClick();
        assertEquals(map.getString(R.string.please_signin_reserve), ((StyledDialog) ShadowDialog.getLatestDialog()).builder.message);

        CreatorImpl.shown.tap(new LatLng(32.7790, -96.7990));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Screens.texts(map).contains("Main Street Garage"));
        // that tap hides the action bar with the bottom panel, and the next brings both back
        assertFalse(map.getSupportActionBar().isShowing());
        assertEquals(View.GONE, map.bottomControlView.getVisibility());
        CreatorImpl.shown.tap(new LatLng(32.7790, -96.7990));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(map.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, map.bottomControlView.getVisibility());
    }

    @Test
    public void theLayersSliderKeepsTheLayerAndReloadsForIt() throws Exception {
        MainActivity map = mapReady();
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
        // the third stop, monthly lots
        slideLayersTo(map, map.layersSlider.getMax() * 2 / 3);
        assertTrue(ParkingPrefs.monthlyLayer);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("monthly_layer", false));
        Waiting.until(() -> "L".equals(lastLotsRequest().get("rate_request")));
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
    }

    @Test
    public void theRateBoxsQuickDurationsRepriceTheParkings() throws Exception {
        MainActivity map = mapReady();
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
        map.rateBox.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        Waiting.until(() -> "240".equals(lastLotsRequest().get("duration")));
        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(MAIN_STREET_GARAGE));
        assertEquals("4 hours Starting now", map.rateBoxTimeText.getText().toString());
        CreatorImpl.shown.tap(MAIN_STREET_GARAGE);
        Waiting.until(() -> Screens.texts(map).contains("$20.00"));
    }

    @Test
    public void theListViewListsTheVisibleParkingsCheapestFirstOrNearestFirst() throws Exception {
        MainActivity map = mapReady();
        CreatorImpl.shown.pan(new LatLng(32.7790, -96.7990), 15);
        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(MAIN_STREET_GARAGE) && markers().contains(ELM_STREET_LOT));
        map.listViewButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = map.findViewById(R.id.parking_list);
        assertEquals(Arrays.asList("Elm Street Lot", "Main Street Garage"), rows(map, list));

        map.findViewById(R.id.sort_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Main Street Garage", "Elm Street Lot"), rows(map, list));
        // neither takes reservations: their rows show the price and no reserve button
        for (int row = 0; row < 2; row++) {
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.reserve).getVisibility());
        }

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals("7004", details.getBundleExtra("facility").getString("id"));
        // the open sort dialog is rebuilt with the screen, as on a turn of the phone
        map.findViewById(R.id.sort_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_price).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lots' names in the list's rows, top first. */
    private static List<String> rows(MainActivity map, RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (String text : Screens.texts(map)) {
            if (text.endsWith("Lot") || text.endsWith("Garage")) names.add(text);
        }
        return names;
    }

    @Test
    public void theStreetLayerShowsMeterBlocksAndATappedBlocksPrice() throws Exception {
        MainActivity map = mapReady();
        Waiting.until(() -> markers().contains(MAIN_STREET_GARAGE));
        // the last stop, street parking
        slideLayersTo(map, map.layersSlider.getMax());
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").size() == 1);
        assertEquals(MAIN_STREET_BLOCK, CreatorImpl.shown.shapes("pl").get(0).props.get("Points"));
        assertFalse(markers().contains(MAIN_STREET_GARAGE));

        CreatorImpl.shown.tap(new LatLng(32.77675, -96.79720));
        Waiting.until(() -> Screens.texts(map).contains("Main St 1500 block"));
        assertTrue(Screens.texts(map).contains("$2.00"));

        // zoomed out, the metered areas show instead
        CreatorImpl.shown.pan(MAIN_STREET_GARAGE, 13);
        Waiting.until(() -> CreatorImpl.shown.shapes("pg").size() == 1);
        assertEquals(5, ((List<?>) CreatorImpl.shown.shapes("pg").get(0).props.get("Points")).size());
    }

    @Test
    public void aCollectorDragsASegmentsEndAndItStaysOnTheBlock() throws Exception {
        Screens.logIn("kim.tran@example.com", "curbs-and-meters");
        MainActivity map = mapReady();
        slideLayersTo(map, map.layersSlider.getMax());
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").size() == 1);
        CreatorImpl.shown.tap(new LatLng(32.77675, -96.79720));
        Waiting.until(() -> Screens.texts(map).contains("Main St 1500 block"));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.lot_details_linear_layout).performClick();
        ParkableDetailsActivity block = Screens.open(ParkableDetailsActivity.class, shadowOf(map).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        block.findViewById(R.id.update_lot_layout).performClick();
        UpdateSpaceActivity update = Screens.open(UpdateSpaceActivity.class, shadowOf(block).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        update.findViewById(R.id.position_or_length).performClick();
        Waiting.until(() -> CreatorImpl.shown.shapes("m").size() == 2);
        // once loaded, the segment map draws the block's line and settles on it
        Waiting.until(() -> CreatorImpl.shown.shapes("pl").size() == 1 && CreatorImpl.shown.camera.zoom > 15);
        assertEquals(32.7768, CreatorImpl.shown.camera.target.latitude, 1e-3);

        // the segment's end, dropped beside the block's middle, lands on the block
        CreatorImpl.Shape end = CreatorImpl.shown.shapes("m").get(1);
        CreatorImpl.shown.drag(end, new LatLng(32.77695, -96.79728));
        LatLng dropped = (LatLng) end.props.get("Position");
        assertEquals(32.77676, dropped.latitude, 1e-5);
        assertEquals(-96.79717, dropped.longitude, 1e-5);
        assertEquals(Arrays.asList(MAIN_STREET_BLOCK.get(0), dropped), CreatorImpl.shown.shapes("pl").get(0).props.get("Points"));
        // the start, dropped outside the block's box, goes back where it was
        CreatorImpl.Shape start = CreatorImpl.shown.shapes("m").get(0);
        CreatorImpl.shown.drag(start, new LatLng(32.7800, -96.7900));
        assertEquals(MAIN_STREET_BLOCK.get(0), start.props.get("Position"));

        // done, with a photo from the gallery
        shadowOf(update).getOptionsMenu().performIdentifierAction(R.id.update_done, 0);
        shadowOf(Looper.getMainLooper()).idle();
        UpdateSpaceFragment form = null;
        for (Fragment fragment : update.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateSpaceFragment) form = (UpdateSpaceFragment) fragment;
        }
        File photo = new File(update.getCacheDir(), "meter.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(update.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.getView().findViewById(R.id.add_photo).performClick();
        Intent picker = shadowOf(update).getNextStartedActivityForResult().intent;
        shadowOf(update).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();

        // sent with the segment's suggested start and end, then its photo, and kept as updated
        int before = server.issues.size();
        form.uploadBtn.performClick();
        Waiting.until(update::isFinishing);
        Map<String, String> sent = server.issues.get(before);
        assertEquals("B-1500-MAIN", sent.get("pk_meter"));
        assertEquals(dropped.latitude, Double.parseDouble(sent.get("f_suggested_end_lat")), 1e-9);
        assertEquals(MAIN_STREET_BLOCK.get(0).longitude, Double.parseDouble(sent.get("f_suggested_start_long")), 1e-9);
        assertEquals(1, server.blocks.get(0).getAsJsonArray("photoThumbs").size());
        assertEquals(1, ParkingStore.findByZone("B-1500-MAIN").size());
    }

    @Test
    public void parkingOptionsMaximumPriceLeavesTheDearerLotOff() throws Exception {
        MainActivity map = mapReady();
        chooseOptions(map, options -> {
            options.priceSeekBar.setProgress(3);
            assertEquals("$3.00", options.maxPriceTxt.getText().toString());
        });

        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(ELM_STREET_LOT) && !markers().contains(MAIN_STREET_GARAGE));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(map).getInt("parking_price_max_value", 0));
    }

    @Test
    public void parkingOptionsEntryTimeGoesWithTheLotsRequestAndOneBeforeNowIsNow() throws Exception {
        MainActivity map = mapReady();
        Calendar[] entry = new Calendar[1];
        chooseOptions(map, options -> {
            options.findViewById(R.id.entry_date_layout).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2020, 0, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.showedToast(options.getString(R.string.set_start_date_to_today)));

            Calendar tomorrow = (Calendar) options.startTime.clone();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            options.findViewById(R.id.entry_date_layout).performClick();
            picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            entry[0] = options.startTime;
        });

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Waiting.until(() -> utc.format(entry[0].getTime()).equals(lastLotsRequest().get("entry")));
        assertTrue(map.rateBoxTimeText.getText().toString().contains("on " + new SimpleDateFormat("E").format(entry[0].getTime())));
    }

    @Test
    public void parkingOptionsAmenityFilterKeepsOnlyTheLotsWithIt() throws Exception {
        MainActivity map = mapReady();
        // the second filter, cards accepted, and the ninth, covered, which only the garage lists
        chooseOptions(map, options -> {
            ((ViewGroup) options.findViewById(R.id.filters_list)).getChildAt(1).performClick();
            ((ViewGroup) options.findViewById(R.id.filters_list)).getChildAt(8).performClick();
        });
        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(MAIN_STREET_GARAGE) && !markers().contains(ELM_STREET_LOT));
        assertEquals(View.VISIBLE, map.findViewById(R.id.filters_count_circle).getVisibility());

        // covered off: the lot that takes Discover and lists no amenities is back
        applyOptions(map, options -> ((ViewGroup) options.findViewById(R.id.filters_list)).getChildAt(8).performClick());
        Waiting.until(() -> !Region.requestsOutstanding && markers().contains(MAIN_STREET_GARAGE) && markers().contains(ELM_STREET_LOT));
    }

    @Test
    public void theSearchShortcutOpensTheMapWithItsSearchOpen() {
        // as res/xml/shortcuts.xml gives the launcher
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .putExtra("shortcut_code", 11);
        MainActivity map = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        assertEquals(View.VISIBLE, map.suggestionsList.getVisibility());
    }
}
