/*
 * Serves place-search suggestions for the map's search box through a read-only content provider,
 * and turns a chosen suggestion into a marker and camera move on the main map. query() picks one
 * of three URI paths. Typed text goes to Places autocomplete, whose main-thread listeners refill
 * the shared suggestions list while the query thread waits. The nearby and saved paths build a
 * cursor from stored recent searches; the nearby path also starts a background task that fetches
 * popular destinations from the app server and appends rows later. handleSearchIntent maps the row
 * id carried in the intent back to a location and shows it. The static suggestions list and its
 * lock are shared by the provider thread, background tasks and main-thread listeners, and onCreate
 * must run before any query because it sets placesClient and cancellationToken.
 */
package com.melnerio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnerio.abm.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.permission.Rationale;
import com.melnerio.consumer.service.ServerAgent;

import app.support.AppConfig;
import app.support.SearchCanceledListener;
import app.support.SearchFailureListener;
import app.support.SearchSuccessListener;
import app.permission.LocationPermissions;
import app.parkings.ParkingPrefs;
import app.parkings.SearchSuggestionStore;
import app.ui.fragments.PermissionRequestFragment;
import app.location.ApiRequest;
import app.location.LocationTracker;
import app.location.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most shared state is static, so every provider object, task and listener reads and writes the
 * same suggestions, marker and client.
 */
@SuppressLint("LongLogTag")
public class MapSearchProvider extends ContentProvider {
    /**
     * Logs under MainActivity's logger name, so this provider's trace output appears in that
     * category.
     */
    public static final Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * At most one search-result marker is kept; showSearchResult removes the previous one before
     * assigning a new one.
     */
    public static Marker searchMarker;
    /**
     * Set by onCreate to the object the system creates; getInstance only builds one with new when
     * onCreate has not run yet.
     */
    public static MapSearchProvider instance;

    /**
     * Path segments matched against AUTHORITY by nearbySavedURIMatcher and savedPlacesURIMatcher.
     */
    public static final String POPULAR_PLACES_NEARBY_QUERY = "POPULAR_PLACES_NEARBY_SEARCH";
    public static final String SAVED_PLACES_QUERY = "SAVED_PLACES_SEARCH";

    /**
     * Column order every cursor row fills: row id, first text, second text, intent extra data. A
     * row built with fewer add calls leaves the remaining columns null, as the current-location
     * row does.
     */
    public String[] columns = new String[] {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };

    /**
     * Read while the class initialises, so MelnerioApplication.instance must already be set before
     * this class is first used.
     */
    public static final String AUTHORITY = MelnerioApplication.instance.getPackageName() + ".MapSearchProvider";

    /**
     * Codes returned by the matchers. Each matcher holds one path only, so any other URI yields
     * UriMatcher.NO_MATCH.
     */
    public static final int SEARCH_SUGGEST = 0;
    public static final int SEARCH_NEARBY_SAVED = 1;
    public static final int SEARCH_SAVED = 2;

    /**
     * Returns the shared provider, creating a plain object on first use if the system has not yet
     * created one.
     */
    public static MapSearchProvider getInstance()
    {
        if (instance == null)
            instance = new MapSearchProvider();

        return instance;
    }

    /**
     * Static fields initialise in textual order, so logger and AUTHORITY, both declared above, are
     * already set when these matchers are built.
     */
    public static final UriMatcher suggestURIMatcher =
            buildUriMatcher(SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
    public static final UriMatcher nearbySavedURIMatcher =
            buildUriMatcher(POPULAR_PLACES_NEARBY_QUERY, SEARCH_NEARBY_SAVED);
    public static final UriMatcher savedPlacesURIMatcher =
            buildUriMatcher(SAVED_PLACES_QUERY, SEARCH_SAVED);
    /**
     * Builds a matcher that recognises only AUTHORITY plus the given path and maps it to code;
     * every other URI gives NO_MATCH.
     */
    public static UriMatcher buildUriMatcher(String suggestUriPathQuery, int code) {
        logger.trace("buildUriMatcher called");
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, suggestUriPathQuery, code);
        return matcher;
    }

    /**
     * Only the latest place-details request is kept; handleSearchIntent cancels the previous one
     * before starting a new one.
     */
    public static PlaceDetailsTask placesDetailTask;
    /**
     * Cancelled and replaced by getNearByPlaces on each nearby query, so only the newest task can
     * still post rows.
     */
    public NearByPlacesTask nearByPlacesTask;
    /**
     * Google geocoding endpoint used by GeocodeSearchTask for free-text searches.
     */
    public static final String GOOGLE_GEOCODER_URI = "https://maps.google.com/maps/api/geocode/json";
    public static GeocodeSearchTask geocodeSearchTask;

    /**
     * Passed to both Places requests; onCreate sets it to a token that never reports cancellation.
     */
    public static CancellationToken cancellationToken;

    /**
     * Message carried by the exception that insert, update and delete throw.
     */
    public static final String READ_ONLY = "This ContentProvider is read-only";

    /**
     * Current autocomplete or nearby results. Row ids 0 and up in the cursors are indexes into
     * this list, and handleSearchIntent reads it with get(data), so it must not change between
     * building the rows and handling the selection.
     */
    public static List<Suggestion> suggestions = new ArrayList<>();
    /**
     * Guards suggestions against the provider thread, AsyncTask worker threads and main-thread
     * listeners using it at the same time.
     */
    public static ReentrantLock suggestionsLock = new ReentrantLock();
    /**
     * Last location shown by showSearchResult; the info-window dialog opens navigation to it.
     */
    public static LatLng searchTarget;

    @Keep
    public class Suggestion implements Serializable {
        public String name;
        public String address;
        public String reference;
    }

    /**
     * Base for the background searches. Result codes are 0 for success, 2 for parse or other
     * failure and 4 for no network; only 0 leads to updateUi.
     */
    public abstract class SearchTask<Params> extends AsyncTask<Params, Void, Object> {
        public int resultCode = 0;

        /**
         * Runs on the worker thread; its return value becomes the task's result code.
         */
        public abstract int computeResult(Params... params) throws JSONException, IOException;
        /**
         * Called on the main thread only after computeResult returned 0 and the task was not
         * cancelled.
         */
        public abstract void updateUi();

        /**
         * Turns any exception from computeResult into a result code, so the task always ends with
         * an Integer for onPostExecute.
         */
        @Override
        public Object doInBackground(Params[] params0) {
            try {
                Params[] params = (Params[]) params0;
                resultCode = computeResult(params);
            } catch (JSONException jsonex) {
                logger.trace("Failed to parse response!");
                logger.trace("Stack trace:");
                logger.trace(Log.getStackTraceString(jsonex));
                // A parse failure returns 2 straight away; the IO branch below instead stores 4
                // and falls through to the final return.
                return 2;
            } catch (IOException ioex) {
                logger.trace("Could not obtain response - network unavailable!");
                resultCode = 4;
            } catch (Exception ex) {
                logger.trace("An unknown exception occurred!");
                logger.trace("Stack trace:");
                logger.trace(Log.getStackTraceString(ex));
                return 2;
            }
            // Holds either computeResult's value or the 4 set by the IO branch.
            return resultCode;
        }

        /**
         * Runs on the main thread. It only acts while a MainActivity is active, and it adjusts the
         * view mode before checking the result.
         */
        @Override
        public void onPostExecute(Object oResultCode) {
            int resultCode = (Integer) oResultCode;
            if (MainActivity.activeInstance != null)
            {
                // Layer prefs and zoom choose the mode. With only the facility layer on at zoom
                // 14, the first test fails (14 < 15) and the second matches, giving Overview. With
                // the meter layer on at zoom 14, 14 >= 13.95 gives Detailed. With neither layer on
                // the mode is left unchanged.
                if ((ParkingPrefs.facilityLayer && MainActivity.activeInstance.zoomLevel >= 15f)
                        || (ParkingPrefs.meterLayer && MainActivity.activeInstance.zoomLevel >= 13.95f))
                    MainActivity.activeInstance.setViewMode(MapActivity.ViewMode.Detailed);
                else if ((ParkingPrefs.facilityLayer && MainActivity.activeInstance.zoomLevel < 15f)
                        || (ParkingPrefs.meterLayer && MainActivity.activeInstance.zoomLevel < 13.95f))
                    MainActivity.activeInstance.setViewMode(MapActivity.ViewMode.Overview);

                if (isCancelled() == false) {
                    // A network failure shows a toast; code 2 is silent.
                    if (resultCode == 4) {
                        ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
                    } else if (resultCode == 0) {
                        updateUi();
                    }
                }
            }
        }
    }

    /**
     * Resolves a Places place id to coordinates for a selected autocomplete suggestion, then shows
     * it and stores it among the recent searches.
     */
    public class PlaceDetailsTask extends SearchTask<Void> {
        /**
         * The place id taken from the selected suggestion's reference; updateUi matches it against
         * suggestions to find that row.
         */
        public final String placeId;
        /**
         * Filled in through the listeners that receive this task. It stays null on failure, which
         * makes the result code 2.
         */
        public LatLng location;
        /**
         * Read inside synchronized(this) by the waiting worker thread.
         */
        public boolean done;

        public PlaceDetailsTask(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public int computeResult(Void[] params) throws JSONException, IOException {
            return fetchPlaceDetails();
        }

        /**
         * Sends the Places fetch and hands this task to the three listeners, which run on the main
         * thread while this worker thread waits.
         */
        public int fetchPlaceDetails() {

            // Only these fields are requested, and LAT_LNG is the one used for the result.
            List placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.PLUS_CODE);
            FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                    .setCancellationToken(cancellationToken).build();

            // Add a listener to handle the response.
            Task<FetchPlaceResponse> task =
                    placesClient.fetchPlace(request);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SearchSuccessListener(this));
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new SearchFailureListener(this));
            task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new SearchCanceledListener(this));

            try {
                // Blocks this background thread until a listener marks this task done, also when it
                // did so before the wait began. The result is read only from location afterwards,
                // so if nothing set it the method returns 2.
                synchronized (this) { while (!done) this.wait(); }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 0 only when a location arrived. updateUi relies on this, because it dereferences
            // location without a null check.
            return location != null ? 0 : 2;
        }

        /**
         * Finds the suggestion whose reference is this placeId, shows it and rewrites its
         * reference to "lat,lng", so choosing the same row again skips another details fetch. It
         * then reloads the saved searches: if a saved entry already has the same name it only
         * re-saves; otherwise it adds this suggestion and trims the set to three. Every return
         * path releases suggestionsLock first.
         */
        @Override
        public void updateUi() {
            suggestionsLock.lock();
            for (Suggestion suggestion : suggestions) {
                if (suggestion.reference.equals(placeId)) {
                    showSearchResult(location, suggestion.name, suggestion.address);
                    // After this the reference splits into two parts, which handleSearchIntent
                    // treats as coordinates.
                    suggestion.reference = location.latitude + "," + location.longitude;
                    // Reloads the store before the duplicate check, so the check sees what is
                    // persisted and not a stale copy.
                    SearchSuggestionStore.loadSuggestions();
                    for (Suggestion savedSuggestion : SearchSuggestionStore.savedSuggestions) {
                        if (suggestion.name.equals(savedSuggestion.name))
                        {
                            SearchSuggestionStore.saveSuggestions();
                            suggestionsLock.unlock();
                            return;
                        }
                    }

                    // Keep at most three saved searches
                    SearchSuggestionStore.savedSuggestions.add(suggestion);
                    // With three saved and one added, the size is 4 and one entry is dropped:
                    // whichever the set's iterator returns first. The new suggestion may be that
                    // entry, depending on the set's ordering.
                    if (3 < SearchSuggestionStore.savedSuggestions.size()) {
                        SearchSuggestionStore.savedSuggestions.remove(
                                SearchSuggestionStore.savedSuggestions.iterator().next());
                    }

                    SearchSuggestionStore.saveSuggestions();
                    suggestionsLock.unlock();
                    return;
                }
            }

            // No row matched placeId. An empty list is reported to Crashlytics; otherwise the
            // first suggestion is shown at the fetched location under its own name, but it is not
            // saved.
            if(suggestions.isEmpty()){
                FirebaseCrashlytics.getInstance().recordException(new Error("No details returned for reference: " + placeId));
            }else {
                logger.trace("No details match reference - using first result");
                Suggestion suggestion = suggestions.get(0);
                suggestion.reference = location.latitude + "," + location.longitude;
                showSearchResult(location, suggestion.name, suggestion.address);
            }

            suggestionsLock.unlock();
        }
    }

    // search places logic
    public class GeocodeSearchTask extends SearchTask<Void> {
        public final String query;
        public LatLng location;
        public String formattedAddress;

        public GeocodeSearchTask(String query) {
            this.query = query;
        }

        @Override
        public int computeResult(Void[] params) throws JSONException, IOException {
            // address, sensor and key are passed through ApiRequest's headers map.
            ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET);
            request.baseUrl = GOOGLE_GEOCODER_URI;
            request.headers.put("address", query);
            request.headers.put("sensor", "false");
            request.headers.put("key", AppConfig.googleBrowserKey);

            // A body that is not JSON throws JSONException, which doInBackground turns into code
            // 2.
            JSONObject response = new JSONObject(request.readResponse());
            // A cancelled task returns 0 without a location. AsyncTask then calls onCancelled
            // instead of onPostExecute, so nothing is shown.
            if (isCancelled() == false) {
                String status = response.getString("status");
                // Any status other than OK counts as no result and gives code 2.
                if (!status.equals("OK")) {
                    logger.trace("No acceptable response from server");
                    return 2;
                }

                JSONArray array = (JSONArray) response.get("results");
                if (array.length() == 0) {
                    return 2;
                }

                // Only the first geocoding result is used; its geometry.location supplies lat and
                // lng.
                JSONObject result = response.getJSONArray("results").getJSONObject(0);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                formattedAddress = result.getString("formatted_address");

                this.location = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                return 0;
            } else {
                return 0;
            }
        }

        @Override
        public void onCancelled() {
            logger.trace("Search result cancelled: " + query);
        }

        @Override
        public void updateUi() {
            // The title is the text before the first comma, e.g. "10 Main St, Springfield" gives
            // "10 Main St". A null address gives an empty title, and showSearchResult then adds no
            // marker.
            String address = formattedAddress != null ? formattedAddress.split(",")[0] : "";
            showSearchResult(location, address, formattedAddress);
        }
    }

    /**
     * Fetches popular destinations around the visible map area from the app server into
     * suggestions, then appends them as rows to a cursor that query has already returned.
     */
    public class NearByPlacesTask extends SearchTask<Void> {
        /**
         * The cursor query() returned before this task finished; updateUi appends rows to it
         * afterwards.
         */
        public MatrixCursor cursor;
        /**
         * The device's last known location, sent to the server as the pt value.
         */
        public Location location;

        public NearByPlacesTask(MatrixCursor cursor, Location location) {
            this.cursor = cursor;
            this.location = location;
        }

        @Override
        public int computeResult(Void[] params) throws JSONException, IOException {
            // Without map bounds no request is made and computeResult still returns 0, so updateUi
            // shows whatever suggestions already holds.
            LatLngBounds bounds = MainActivity.activeInstance.visibleBounds;
            if (bounds == null) {
                logger.trace("Map has no view bounds yet - refusing to do search");
            } else {
                LatLng southWest = bounds.southwest;
                LatLng northEast = bounds.northeast;

                ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET);
                request.baseUrl = AppConfig.getServerHost() + "/destination";
                request.headers.put("categories", "Venue|Shop|Landmark|Neighborhood|Hotel|School|Airport|Eatery|Stadium");
                // Formatted with Locale.US so the decimal separator is always a dot. The checksum
                // is the md5 of this bbox text followed by the secret key.
                String bbox = String.format(Locale.US, "%.8f|%.8f|%.8f|%.8f", southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude);
                String chk = ServerAgent.md5(bbox + AppConfig.secretKey);
                String publisher = AppConfig.publisherId;
                request.headers.put("pub_id", publisher);
                request.headers.put("chk", chk);
                // Fixed request limits and ordering sent with every nearby query.
                request.headers.put("lot_count", Integer.toString(10));
                request.headers.put("max", Integer.toString(40));
                request.headers.put("sort", "popularity");

                // Longitude comes before latitude here, followed by a fixed third field.
                String locData = location.getLongitude() + "|" + location.getLatitude() + "|48280";
                request.headers.put("pt", locData);

                // The user key is sent only for a logged-in user.
                User user = new User();
                if (user.loggedIn) {
                    String pKey = user.primaryKey;
                    request.headers.put("user", pKey);
                }

                // A failed version lookup is only logged, and the request goes out without the
                // source value.
                try {
                    Context context = MelnerioApplication.instance;
                    PackageManager manager = context.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    String userAgent = "Android " + info.versionName;
                    request.headers.put("source", userAgent);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.trace("Can`t get app version");
                }

                try {
                    JsonObject response = new JsonParser().parse(request.readResponse()).getAsJsonObject();
                    // A task cancelled after the response arrived leaves suggestions untouched.
                    if (isCancelled() == false) {
                        JsonArray destinations = (JsonArray) response.get("Destinations");

                        // The lock is taken only on this path, which is why the finally block
                        // checks isHeldByCurrentThread before unlocking.
                        suggestionsLock.lock();

                        // The list is cleared before refilling. A cancel midway clears it again so
                        // that no partial result remains.
                        suggestions.clear();
                        for (int i = 0; i < destinations.size(); i++) {
                            if (isCancelled()) {
                                suggestions.clear();
                                break;
                            }
                            JsonObject destination = destinations.get(i).getAsJsonObject();
                            Suggestion suggestion = new Suggestion();
                            suggestion.name = destination.get("display_name").getAsString();
                            // Distance is divided by 1609.34 metres per mile; for example
                            // "3218.68" becomes 2.0, shown as "2.0" plus the miles string.
                            double miles = Double.valueOf(destination.get("distance").getAsString()) / 1609.34f;
                            suggestion.address = String.format("%.1f %s", miles, MelnerioApplication.instance.getString(R.string.miles));
                            JsonArray point = destination.get("point").getAsJsonArray();
                            // The server point is [lng, lat] and is stored reversed as "lat,lng".
                            // Its two parts let handleSearchIntent show it directly, with no
                            // details fetch.
                            suggestion.reference = point.get(1) + "," + point.get(0);
                            suggestions.add(suggestion);
                        }
                    }

                } catch (Exception ex) {
                    if (ex instanceof SSLHandshakeException)
                        logger.trace("Slow connection. Load is failed");
                } finally {
                    if (suggestionsLock.isHeldByCurrentThread())
                        suggestionsLock.unlock();
                }
            }

            return 0;
        }

        @Override
        public void onCancelled() {
            logger.trace("Places search result cancelled");
        }

        /**
         * Appends a current-location row (id -3), then, when there are suggestions, a header row
         * (id -2) and up to five suggestion rows whose ids are their list indexes. The adapter is
         * then told its data changed, because the cursor was already handed out.
         */
        @Override
        public void updateUi() {
            // Only id and first text are set, so the second text and extra data of this row are
            // null.
            cursor.newRow()
                .add(-3)
                .add(getContext().getString(R.string.current_location));

            suggestionsLock.lock();
            if (suggestions.size() > 0) {
                cursor.newRow()
                        .add(-2)
                        .add("")
                        .add(getContext().getString(R.string.popular_nearby_places).toUpperCase());

                // Five suggestions at most, e.g. forty results give rows with ids 0 to 4.
                for (int i = 0, end =  Math.min(5, suggestions.size()); i < end; i++) {
                    MatrixCursor.RowBuilder
                        builder = cursor.newRow()
                            .add(i)
                            .add(suggestions.get(i).name)
                            .add(suggestions.get(i).address)
                            .add(suggestions.get(i).reference);
                }
            }
            suggestionsLock.unlock();

            MainActivity.activeInstance.searchView.getSuggestionsAdapter().notifyDataSetChanged();
            logger.trace("Places search result success");
        }
    }
    //end searchplaces logic
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    public Marker getSearchMarker()
    {
        return searchMarker;
    }

    /**
     * Only the suggestion path has a MIME type; any other URI, including the nearby and saved
     * paths, throws.
     */
    @Override
    public String getType(Uri uri) {
        logger.trace("getType: " + uri);
        switch (suggestURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI :" + uri);
        }
    }

    /**
     * Compares marker ids, so any Marker object for the same map marker matches.
     */
    public static boolean isSearchMarker(Marker marker) {
        if (searchMarker == null)
            return false;

        return marker.getId().equals(searchMarker.getId());
    }

    /**
     * Without a last known location it returns the cursor with only saved rows and starts no task.
     * Otherwise it cancels the previous task and starts a new one; the cursor is returned at once
     * and the nearby rows are added later on the main thread.
     */
    private Cursor getNearByPlaces(MatrixCursor cursor) {
        Location location = LocationTracker.getLastLocation();
        if (location == null) {
            return cursor;
        }
        if (nearByPlacesTask != null) {
            nearByPlacesTask.cancel(true);
        }
        nearByPlacesTask = new NearByPlacesTask(cursor, location);
        try {
            nearByPlacesTask.execute();
        } catch (Exception e) {
            // Only a failure to start the task is logged here; the cursor is still returned with
            // the saved rows.
            logger.trace("Failed to wait for search task!");
        }
        return cursor;
    }

    /**
     * Adds a "recent searches" header row (id -1) and one row per saved search with id 1000 plus
     * its position in toArray order. handleSearchIntent reloads the store and indexes the same
     * toArray order, so both calls must see the set in the same order.
     */
    private void getSavedSuggestions(MatrixCursor cursor) {
        SearchSuggestionStore.loadSuggestions();

        Set<Suggestion> sets = SearchSuggestionStore.savedSuggestions;
        if(sets.size() != 0) {
            cursor.newRow()
                    .add(-1)
                    .add("")
                    .add(getContext().getString(R.string.recent_searches));

            Suggestion[] array = sets.toArray(new Suggestion[sets.size()]);

            // Saved searches use row ids starting at 1000
            for (int i = 0; i < sets.size(); i++) {
                Suggestion suggestion = array[i];
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(i + 1000);
                builder.add(suggestion.name);
                builder.add(suggestion.address);
                builder.add(suggestion.reference);
            }
        }
    }

    /**
     * Runs a Places autocomplete for the typed text and returns its results as rows whose ids are
     * list indexes. An empty query returns an empty cursor. Missing map bounds return null, which
     * callers must handle. The calling thread blocks until a listener fires.
     */
    private Cursor getSuggestions(String query) {
        MatrixCursor cursor = new MatrixCursor(columns);

        if (query.length() == 0) {
            return cursor;
        }

        // The map may not have been laid out yet
        if (MainActivity.activeInstance.visibleBounds == null) {
            logger.trace("Map has no view bounds yet - refusing to do search");
            return null;
        }

        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(query)
                .setCancellationToken(cancellationToken)
                .build();


        // The lock is taken by the success listener while it replaces the list and by the copy
        // below, never across the wait, so other lock users see either the old list or the new one.
        final boolean[] done = new boolean[1];
        // All three listeners run on the main thread and signal through MapSearchProvider.this,
        // the object this method waits on.
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
                suggestionsLock.lock();
                // The old list is replaced only when predictions arrived; an empty response leaves
                // the previous suggestions, which are then returned again.
                if(predictions.size() > 0)
                    suggestions.clear();

                for (AutocompletePrediction prediction: predictions
                ) {
                    Suggestion suggestion = new Suggestion();
                    suggestion.name = prediction.getPrimaryText(null).toString();
                    suggestion.address = prediction.getFullText(null).toString();
                    // The place id is kept as reference, and handleSearchIntent later resolves it
                    // with PlaceDetailsTask.
                    suggestion.reference = prediction.getPlaceId();
                    suggestions.add(suggestion);
                }
                suggestionsLock.unlock();
                synchronized (MapSearchProvider.this){
                    done[0] = true;
                    MapSearchProvider.this.notifyAll();
                }
            }
        });
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                synchronized (MapSearchProvider.this){
                    // Only failures with this status code are reported to Crashlytics; every
                    // failure still ends the wait.
                    if(((ApiException) e).getStatusCode() == 9011){
                        FirebaseCrashlytics.getInstance().recordException(new Error(e.getMessage()));
                    }
                    done[0] = true;
                    MapSearchProvider.this.notifyAll();
                }
            }
        });
        task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                synchronized (MapSearchProvider.this){
                    done[0] = true;
                    MapSearchProvider.this.notifyAll();
                }
            }
        });


        try {
            // Blocks the provider's query thread until one of the three listeners above marks the
            // request done. All three do so, so success, failure and cancel each end the wait. The
            // listeners run on the main thread, so this must not be called from it.
            synchronized (this) { while (!done[0]) this.wait(); }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Copies the list under the lock, with row ids equal to list indexes so that a later
        // selection can find the entry with get(data).
        suggestionsLock.lock();
        for (int i = 0; i < suggestions.size(); i++) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(i);
            builder.add(suggestions.get(i).name);
            builder.add(suggestions.get(i).address);
            builder.add(suggestions.get(i).reference);
        }
        suggestionsLock.unlock();
        return cursor;
    }

    /**
     * Handles a suggestion selection (ACTION_VIEW) by the number in EXTRA_DATA_KEY, or a typed
     * search by geocoding it. Intents without an action are ignored.
     */
    public void handleSearchIntent(
            final MainActivity mainActivity,
            Intent intent) {

        if(intent.getAction() == null)
            return;

        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            // -3: current location, -2/-1: header rows, 1000 and up: saved searches
            int data = Integer.parseInt(intent.getExtras().getString(SearchManager.EXTRA_DATA_KEY));

            // Current location: shown with an empty title, so no marker is added. Without a
            // location and without permission, it asks for permission with request code 109.
            // Without a location but with permission, nothing happens.
            if(data == -3) {
                Location location = LocationTracker.getLastLocation();
                if (location != null) {
                    showSearchResult(new LatLng(location.getLatitude(), location.getLongitude()), "", "");
                } else {
                    if(LocationPermissions.hasLocationPermissions(mainActivity)==false){
                        Rationale rationale = new Rationale(
                                mainActivity.getString(R.string.permissions_dialog_title_denied),
                                mainActivity.getString(R.string.permissions_location_warning),
                                mainActivity.getString(android.R.string.yes),
                                mainActivity.getString(android.R.string.no),
                                false,
                                true,
                                new Rationale.OnPermissionResult() {
                                    @Override
                                    public void onResult(boolean granted) {
                                        // If granted, the car-location view is shown, and on first
                                        // run a tap-target prompt points at the parking selector.
                                        if (granted) {
                                            MelnerioApplication.instance.initJalteren();
                                            mainActivity.moveToCarLocation(true);
                                            if(mainActivity.firstRun) {
                                                new MaterialTapTargetPrompt.Builder(mainActivity)
                                                        .setBackgroundColour(mainActivity.getResources().getColor(R.color.tooltip_color))
                                                        .setTarget(mainActivity.sliderLabelsHolder)
                                                        .setPrimaryText(mainActivity.getString(R.string.parking_selector))
                                                        .setSecondaryText(mainActivity.getString(R.string.parking_selector_details))
                                                        .setPromptFocal(new RectanglePromptFocal())
                                                        .show();
                                            }
                                        } else {
                                            ToastUtils.showToast(mainActivity.getString(R.string.location) + ' ' + mainActivity.getString(R.string.permission_denied),
                                                Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                        );
                        PermissionRequestFragment.request(mainActivity,
                                109, LocationPermissions.LOCATION_PERMISSIONS, rationale);
                    }
                }
            } else if(data - 1000 >= 0){
                SearchSuggestionStore.loadSuggestions();
                Suggestion suggestion = SearchSuggestionStore.savedSuggestions.toArray(new Suggestion[0])[data - 1000];
                String[] tokens = suggestion.reference.split(",");
                showSearchResult(new LatLng(Double.parseDouble(tokens[0]), Double.parseDouble(tokens[1])), suggestion.name, suggestion.address);
            } else if(data != -2 && data != -1){
                suggestionsLock.lock();
                Suggestion suggestion = suggestions.get(data);
                suggestionsLock.unlock();

                // Coordinates are shown at once; a place id needs a details fetch first.
                if(suggestion.reference.split(",").length == 2) {
                    String[] tokens = suggestion.reference.split(",");
                    showSearchResult(new LatLng(Double.parseDouble(tokens[0]), Double.parseDouble(tokens[1])), suggestion.name, suggestion.address);
                    return;
                }

                // Only the newest selection is resolved; an earlier pending fetch is cancelled.
                if (placesDetailTask != null)
                    placesDetailTask.cancel(true);

                placesDetailTask = new PlaceDetailsTask(suggestion.reference);
                placesDetailTask.execute();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SEARCH) || intent.getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            logger.trace("Search query: " + query);
            if (geocodeSearchTask != null)
                geocodeSearchTask.cancel(true);
            geocodeSearchTask = new GeocodeSearchTask(query);
            geocodeSearchTask.execute();
        }
    }

    /**
     * A null location shows a "no results" toast and nothing else. Otherwise it records
     * searchTarget and replaces the marker; an empty title adds no marker and sets the default
     * title text. It then stops the current region fetch, hides detailed features and zooms the
     * camera to 17.2 on the result.
     */
    private void showSearchResult(LatLng latLng, String title, String address) {
        if (latLng == null) {
            ToastUtils.showToast(R.string.no_results_found, Toast.LENGTH_LONG);
            return;
        }

        logger.trace(String.format("Showing search result: [%f, %f]", latLng.latitude, latLng.longitude));

        // Set even when no marker is added, so navigation still targets the last shown result.
        searchTarget = latLng;
        removeMarker();

        MainActivity mainActivity = MainActivity.activeInstance;

        if(!title.isEmpty()){
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);

            if (address !=  null) {
                String firstLine = ToastUtils.normalize(address).split("\n")[0];
                options.title(title);
                options.snippet("");
                mainActivity.searchView.setTitleText(title);
            }

            searchMarker = mainActivity.googleMap.addMarker(options);
            // Set only when a marker is added.
            mainActivity.isFirstLoad = true;
        }
        else{
            mainActivity.searchView.setTitleText(MelnerioApplication.instance.getString(R.string.i_want_to_park_near));
        }

        // The current region's fetch is cancelled before the camera moves, and currentRegion may
        // be null.
        Region region = mainActivity.regionManager.currentRegion;
        if (region != null)
            region.cancelFetch();

        mainActivity.regionManager.hideDetailedFeatures();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17.2f);

        mainActivity.googleMap.animateCamera(cameraUpdate);
    }


    /**
     * Does nothing without a search marker. Otherwise it shows a menu from
     * R.array.search_info_menu, where item 0 starts navigation to searchTarget and item 1 removes
     * the marker.
     */
    public void infoWindowClick(final MelnerioActivity activity) {
        if(searchMarker == null)
            return;

            AlertDialog.Builder mapInfoWindowDialog = new AlertDialog.Builder(activity);
            DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(i == 0)
                        ToastUtils.openNavigation(activity, searchTarget, MainActivity.activeInstance.chooser);
                    else if(i == 1)
                        MapSearchProvider.this.removeMarker();
                }
            };
            mapInfoWindowDialog.setItems(activity.getResources().getStringArray(R.array.search_info_menu), clicklistener);
            AlertDialog alert = mapInfoWindowDialog.create();
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            mapInfoWindowDialog.setCancelable(true);
            alert.show();
    }

    /**
     * Removes the marker from the map; searchMarker keeps the same reference until
     * showSearchResult assigns a new one.
     */
    public void removeMarker() {
        if (searchMarker != null)
            searchMarker.remove();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    /**
     * Created in onCreate; getSuggestions and PlaceDetailsTask both send their requests through
     * it.
     */
    public static PlacesClient placesClient;

    /**
     * Registers this object as instance, initialises Places with the browser key and creates the
     * shared client. It also installs a token that never reports cancellation and returns null
     * when a cancel listener is added.
     */
    @Override
    public boolean onCreate() {
        instance = this;
        Places.initialize(getContext(), AppConfig.googleBrowserKey);

        placesClient = Places.createClient(getContext());

        cancellationToken = new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
                return null;
            }
        };

        return true;
    }

    /**
     * Tries the suggest, nearby and saved matchers in that order. For the suggest path the typed
     * text is selectionArgs[0]; any URI matching none of them yields null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if(suggestURIMatcher.match(uri) == SEARCH_SUGGEST){
            return getSuggestions(selectionArgs[0]);
        } else if(nearbySavedURIMatcher.match(uri) == SEARCH_NEARBY_SAVED){
            MatrixCursor cursor = new MatrixCursor(columns);
            getSavedSuggestions(cursor);
            return getNearByPlaces(cursor);
        } else if(savedPlacesURIMatcher.match(uri) == SEARCH_SAVED){
            MatrixCursor cursor = new MatrixCursor(columns);
            getSavedSuggestions(cursor);
            return cursor;
        }

        return null;
    }
}
