package com.melnerio.consumer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.tools.Waiting;

import app.location.LocationTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stub.server.StubServer;

/** The map screen's search: the search bar, its suggestions provider and the search intents, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static final LatLng DEALEY_PLAZA = new LatLng(32.7788, -96.8084);
    static final LatLng FARMERS_MARKET = new LatLng(32.7768, -96.7897);

    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void serverBack() {
        server.outage = false;
    }

    /** The map screen ready, its window shown as the window manager would (Robolectric's host leaves that out; the search lists nothing in a hidden window). */
    private static MainActivity mapShown() throws InterruptedException {
        MainActivity map = MapScreenTest.mapReady();
        map.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** The user opens the search bar and types; the search lists its rows. */
    private static void type(MainActivity map, String text) {
        map.searchView.mFrontTitle.performClick();
        map.searchView.mQueryTextView.setText(text);
    }

    /** Waits until the search lists these rows, by their first lines. */
    private static void listed(MainActivity map, String... lines) throws InterruptedException {
        Waiting.until(() -> rows(map).equals(Arrays.asList(lines)));
    }

    private static List<String> rows(MainActivity map) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < map.searchView.getSuggestionsAdapter().getCount(); i++) {
            lines.add(((Cursor) map.searchView.getSuggestionsAdapter().getItem(i)).getString(1));
        }
        return lines;
    }

    /** Picks the listed row with that first line; the search bar sends its intent to the map screen. */
    private static void pick(MainActivity map, String line) {
        map.suggestionsList.performItemClick(null, rows(map).indexOf(line), 0);
        map.onNewIntent(shadowOf(map).getNextStartedActivity());
    }

    private static void submit(MainActivity map, String query) {
        map.searchView.mFrontTitle.performClick();
        map.searchView.setQuery(query, true);
        map.onNewIntent(shadowOf(map).getNextStartedActivity());
    }

    private static CreatorImpl.Shape marker(String title) {
        for (CreatorImpl.Shape marker : CreatorImpl.shown.shapes("m")) {
            if (title.equals(marker.props.get("Title"))) return marker;
        }
        return null;
    }

    private static void cameraReaches(LatLng place) throws InterruptedException {
        Waiting.until(() -> CreatorImpl.shown.camera.target.equals(place));
        assertEquals(17.2f, CreatorImpl.shown.camera.zoom, 0.01f);
    }

    @Test
    public void aPickedSuggestionMovesTheMapThereMarksItAndIsKeptAmongTheRecentSearches() throws Exception {
        MainActivity map = mapShown();
        type(map, "dealey");
        listed(map, "Dealey Plaza");
        pick(map, "Dealey Plaza");
        cameraReaches(DEALEY_PLAZA);
        assertEquals(DEALEY_PLAZA, marker("Dealey Plaza").props.get("Position"));
        assertEquals("Dealey Plaza", map.searchView.mFrontTitle.getText().toString());

        // an empty field lists it among the recent searches, and picking it there goes back to it
        CreatorImpl.shown.pan(FARMERS_MARKET, 15);
        type(map, "");
        listed(map, "", "Dealey Plaza");
        pick(map, "Dealey Plaza");
        cameraReaches(DEALEY_PLAZA);
    }

    @Test
    public void theRecentSearchesKeepThreeAtMostOnceEach() throws Exception {
        MainActivity map = mapShown();
        String[][] searches = {{"dealey", "Dealey Plaza"}, {"klyde", "Klyde Warren Park"}, {"ferry", "Ferry Building"},
                {"farmers", "Dallas Farmers Market"}, {"farmers", "Dallas Farmers Market"}};
        for (String[] search : searches) {
            type(map, search[0]);
            listed(map, search[1]);
            pick(map, search[1]);
            Waiting.until(() -> MapSearchProvider.placesDetailTask.getStatus() == AsyncTask.Status.FINISHED);
        }
        type(map, "");
        Waiting.until(() -> rows(map).size() == 4);
        // which one goes past three follows the set's order; none is there twice
        assertEquals(4, new HashSet<>(rows(map)).size());
    }

    @Test
    public void aSubmittedAddressIsLookedUpAndOneNothingMatchesLeavesTheMap() throws Exception {
        MainActivity map = mapShown();
        submit(map, "Harwood");
        cameraReaches(FARMERS_MARKET);
        assertEquals(FARMERS_MARKET, marker("920 S Harwood St").props.get("Position"));

        submit(map, "Nowhere Lane");
        Waiting.until(() -> MapSearchProvider.geocodeSearchTask.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FARMERS_MARKET, CreatorImpl.shown.camera.target);
        assertEquals(FARMERS_MARKET, marker("920 S Harwood St").props.get("Position"));
    }

    @Test
    public void aSearchThatStartsTheMapScreenIsLookedUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Harwood")).setup();
        cameraReaches(FARMERS_MARKET);
    }

    @Test
    public void anEmptyFieldOffersTheCurrentLocationAndPopularPlacesNearestFirst() throws Exception {
        MainActivity map = mapShown();
        Location here = new Location("fused");
        here.setLatitude(32.7769);
        here.setLongitude(-96.7971);
        LocationTracker.callback.onLocationResult(LocationResult.create(Collections.singletonList(here)));

        type(map, "");
        listed(map, map.getString(R.string.current_location), "", "Dealey Plaza", "Klyde Warren Park");
        pick(map, map.getString(R.string.current_location));
        cameraReaches(new LatLng(32.7769, -96.7971));
        assertEquals(map.getString(R.string.i_want_to_park_near), map.searchView.mFrontTitle.getText().toString());
    }

    @Test
    public void voiceSearchMarksThePlaceWhoseWindowOffersDirectionsOrRemoval() throws Exception {
        // as the voice assistant sends it, to whatever takes it
        Intent voice = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Harwood");
        ActivityInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(voice, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        voice.setClassName(taker.packageName, taker.name);
        MainActivity map = Robolectric.buildActivity(MainActivity.class, voice).setup().get();
        Waiting.until(() -> marker("920 S Harwood St") != null);
        cameraReaches(FARMERS_MARKET);

        CreatorImpl.shown.tapInfoWindow(marker("920 S Harwood St"));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices.getListView()).performItemClick(0);
        assertTrue(map.chooser.visible);

        CreatorImpl.shown.tapInfoWindow(marker("920 S Harwood St"));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertNull(marker("920 S Harwood St"));
    }

    @Test
    public void suggestionsTheServerRefusesListNothing() throws Exception {
        MainActivity map = mapShown();
        server.outage = true;
        type(map, "dealey");
        Waiting.until(() -> !server.receivedAt("/v1/places:autocomplete").isEmpty());
        Waiting.until(() -> !map.searchView.getSuggestionsAdapter().queryInProgress.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(map).isEmpty());
    }
}
