/*
 * Shows a floating panel over the map that points toward the nearest parking spot, gives its
 * distance in miles, and moves the map there when tapped. updateNearestParking picks the spot from
 * the current region's parkables or, failing that, from a background ParkingSearchTask; the task's
 * onPostExecute stores the result in nearestParking and searchCenter. updateArrow turns a bearing
 * into a pointer side and into x/y factors, which animateOffset uses to slide the panel along the
 * screen edges, and onDraw draws the box with its pointer. animatePanel fades the panel in or out
 * and switches which listener the map fragment sends touches to, while onTouchReleased and
 * setVisibility(boolean) trigger a new check. State is shared through public fields such as
 * enabled, panelShown, userTouching and the static mainActivity, which initView takes from
 * MainActivity.activeInstance, so an active activity holding the map fragment must exist before a
 * panel is built.
 */
package com.melnerio.consumer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.MapFragmentWithTouch;
import com.melnerio.consumer.service.ServerAgent;

import app.support.AppConfig;
import app.location.ApiRequest;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"deprecation"})
public class MapHelper extends FrameLayout
        implements View.OnClickListener, MapFragmentWithTouch.TouchListener {
    /**
     * Distance from the last server query within which no new query is sent
     */
    private static final float noQueryRadiusMeters = 10.0f * 1609.34f;
    /**
     * A parkable of the current region within this distance is used without a server query
     */
    private static final float nearbyRadiusMeters = 5.0f * 1609.34f;
    /**
     * Size of the area searched on the server
     */
    private static final float searchRadiusMeters = 30.0f * 1609.34f;
    // Shared by every MapHelper and by the static NearbyCitiesDialog; initView sets it, so it
    // refers to whichever activity was active when the most recent panel was constructed.
    public static MainActivity mainActivity;
    // Spot the panel points to and that a tap zooms to; a null position means there is nothing to
    // show, which onClick and onLocationChanged check before using it. It starts as an empty
    // result with a null position.
    public ParkingResult nearestParking = new ParkingResult();
    // animateOffset returns without moving while either of these is 0 or less, so they need
    // positive values before the panel can slide.
    public int screenWidth, screenHeight;
    public MapFragmentWithTouch mapFragment;
    /**
     * Center of the last completed server query
     */
    public LatLng searchCenter;
    // Tracks the requested fade state rather than the view's visibility; animatePanel only starts
    // a fade when the request differs from it.
    public boolean panelShown;
    // Running server query, or null; onPostExecute clears it, and searchParkingOnServer flags a
    // replaced one as cancelled.
    public ParkingSearchTask searchTask;
    // Set only through setVisibility(boolean); while false, updateNearestParking hides the panel
    // and onLocationChanged ignores updates.
    public boolean enabled;
    // This and distanceText are looked up on first use in onDraw and updateArrow, once the child
    // views exist.
    public LinearLayout arrowBox;
    public TextView distanceText;
    // Side of the box onDraw puts the pointer on; null until the first updateArrow, in which case
    // onDraw draws a plain box.
    public ArrowDirection arrowDirection;

    public ObjectAnimator alphaAnimator;
    // Current slide animation; it is cancelled before a new one starts, and onLocationChanged
    // checks whether it is running to pick a duration.
    public AnimatorSet moveAnimator;

    // True between onTouchStarted and onTouchReleased; lets updateNearestParking leave a shown
    // panel alone while the map is dragged.
    public boolean userTouching;

    // Called by every constructor. setWillNotDraw(false) is needed for onDraw to run on a
    // FrameLayout, and the map fragment is found so animatePanel can reroute its touches.
    public final void initView() {
        setWillNotDraw(false);
        setOnClickListener(this);
        mainActivity = MainActivity.activeInstance;
        mapFragment = (MapFragmentWithTouch) mainActivity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    public MapHelper(Context context) {
        super(context);
        initView();
    }

    public MapHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MapHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Dialog offering up to three destinations to move the map to
     */
    public static class NearbyCitiesDialog extends DialogFragment implements View.OnClickListener {
        /**
         * Filled by onPostExecute before show(); indexes 0, 1 and 2 belong to the three rows.
         */
        public ArrayList<ParkingResult> destinations = new ArrayList<>();
        /**
         * Inflated when the dialog object is built, using the static mainActivity, so that
         * activity must already be set.
         */
        public final View contentView =
                LayoutInflater.from(mainActivity).inflate(R.layout.nearby_cities, null);
        public final TextView city1View = (TextView) contentView.findViewById(R.id.city1);
        public final TextView city2View = (TextView) contentView.findViewById(R.id.city2);
        public final TextView city3View = (TextView) contentView.findViewById(R.id.city3);
        public final View divider2 = contentView.findViewById(R.id.divider2);
        public final View divider3 = contentView.findViewById(R.id.divider3);

        public NearbyCitiesDialog() {
            city1View.setOnClickListener(this);
            city2View.setOnClickListener(this);
            city3View.setOnClickListener(this);
        }

        /**
         * Any view other than the first two rows counts as the third; onCreateDialog hides rows
         * past the list's size, so each visible row has a matching entry. The dialog is dismissed
         * before the camera moves to zoom 17.1.
         */
        @Override
        public void onClick(View v) {
            final ParkingResult destination;
            if (v == city1View) {
                destination = destinations.get(0);
            } else if (v == city2View) {
                destination = destinations.get(1);
            } else {
                destination = destinations.get(2);
            }
            String placeName = destination.name;
            dismiss();
            MapHelper.enableLotsLayer();
            final CameraUpdate locationUpdate = CameraUpdateFactory.newLatLngZoom(destination.position, 17.1F);
            mainActivity.googleMap.animateCamera(locationUpdate);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Nothing to choose from
            if (destinations.size() == 0) {
                dismiss();
            }
        }

        /**
         * Shows one row per destination, up to three, hiding surplus rows and their dividers: with
         * one destination, rows 2 and 3 and both dividers go; with two, only row 3 and divider3.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (destinations != null) {
                if (destinations.size() > 0) {
                    city1View.setText(destinations.get(0).name);
                } else {
                    city1View.setVisibility(View.GONE);
                }
                if (destinations.size() > 1) {
                    city2View.setText(destinations.get(1).name);
                } else {
                    divider2.setVisibility(View.GONE);
                    city2View.setVisibility(View.GONE);
                }
                if (destinations.size() > 2) {
                    city3View.setText(destinations.get(2).name);
                } else {
                    city3View.setVisibility(View.GONE);
                    divider3.setVisibility(View.GONE);
                }
            }
            builder.setView(contentView);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    // Side of the panel the pointer is drawn on, chosen from the bearing in updateArrow.
    public enum ArrowDirection {
        Top,
        Right,
        Bottom,
        Left
    }

    /**
     * Represents a parking destination, which may be returned from a server query
     */
    public static class ParkingResult {
        public String name;
        /**
         * This is lazily updated, current as of the last call to
         * {@link MapHelper#onLocationChanged(LatLng)}
         */
        public float distanceMeters;
        /**
         * This is lazily updated, current as of the last call to
         * {@link MapHelper#onLocationChanged(LatLng)}
         */
        public float bearing;

        /**
         * Stays null in a fresh ParkingResult; onPostExecute also sets it to null to mark the
         * remembered result as unusable.
         */
        public LatLng position;
    }

    // Queries the server on a background thread for destinations in a square around center and
    // hands them to onPostExecute on the main thread. Cancellation is the plain cancelled flag,
    // checked before the request and in onPostExecute, not AsyncTask.cancel.
    public class ParkingSearchTask extends AsyncTask {

        /**
         * Codes are returned from doInBackground as boxed Integers and switched on in
         * onPostExecute.
         */
        private static final int RESULT_OK = 0;
        private static final int RESULT_CANCELLED = 1;
        private static final int RESULT_QUERY_ERROR = 2;
        private static final int RESULT_PARSE_ERROR = 3;
        private static final int RESULT_NETWORK_ERROR = 4;

        /**
         * Point the search box is built around and the origin of each destination's distance and
         * bearing; it becomes searchCenter once results are used.
         */
        public final LatLng center;
        /**
         * Filled in doInBackground in the server's order; onPostExecute points the panel at the
         * first entry.
         */
        public final ArrayList<ParkingResult> destinations = new ArrayList<>();
        /**
         * Set when a newer search replaces this one; the request may still run, but onPostExecute
         * then leaves the panel and searchTask alone.
         */
        public boolean cancelled;

        public String errorMessage;

        public ParkingSearchTask(LatLng center) {
            this.center = center;
        }

        @Override
        public Object doInBackground(Object[] voids) {
            int result;
            // A square 30 miles on a side: 48280 m times sqrt(2)/2 puts each corner about 34139 m
            // from center.
            final LatLngBounds bounds = boundsAround(center, searchRadiusMeters);
            LatLng lowerLeft = bounds.southwest, upperRight = bounds.northeast;
            // Locale.US keeps a dot as decimal separator; the order is lower-left longitude,
            // lower-left latitude, upper-right longitude, upper-right latitude, each rounded to
            // two decimals (about a kilometre of latitude).
            String boundsString = String.format(Locale.US, "%.2f|%.2f|%.2f|%.2f",
                    lowerLeft.longitude, lowerLeft.latitude, upperRight.longitude, upperRight.latitude);
            if (cancelled) {
                result = RESULT_CANCELLED;
            } else {
                StringBuilder toHash = new StringBuilder();
                toHash.append(boundsString);
                toHash.append(AppConfig.secretKey);
                ServerAgent.md5(toHash.toString());

                final ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "destination");
                // bbox and lot_count travel as request headers, not query parameters.
                request.headers.put("bbox", boundsString);
                request.headers.put("lot_count", Integer.toString(5));

                final JsonObject data;
                // A malformed body returns RESULT_PARSE_ERROR and a server or I/O failure returns
                // RESULT_NETWORK_ERROR, both before any destination is read.
                try {
                    final String response = request.readResponse();
                    final JsonParser parser = new JsonParser();
                    data = parser.parse(response).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    Log.getStackTraceString(e);
                    return RESULT_PARSE_ERROR;
                } catch (ServerAgent.ServerException | IOException e) {
                    return RESULT_NETWORK_ERROR;
                }
                // An Error object takes precedence: its ErrorDescription becomes the toast text
                // and no destinations are read.
                if (data.has("Error")) {
                    JsonObject melnerioError = data.getAsJsonObject("Error");
                    this.errorMessage = melnerioError.get("ErrorDescription").getAsString();
                    result = RESULT_QUERY_ERROR;
                } else {
                    result = RESULT_OK;
                    // A DestinationCount of 0 leaves the list empty; otherwise every element of
                    // Destinations is read.
                    if (data.get("DestinationCount").getAsInt() != 0) {
                        JsonArray destinationArray = data.getAsJsonArray("Destinations");
                        // Reused for each entry: distanceBetween writes the distance in meters at
                        // index 0 and the initial bearing in degrees at index 1.
                        float[] tempResults = new float[2];
                        for (int i = 0; i < destinationArray.size(); ++i) {
                            JsonObject destinationObj = destinationArray.get(i).getAsJsonObject();
                            ParkingResult destination = new ParkingResult();
                            // The point is given as [longitude, latitude]
                            JsonArray position = destinationObj.getAsJsonArray("point");
                            destination.position = new LatLng(
                                    position.get(1).getAsDouble(),
                                    position.get(0).getAsDouble());
                            destination.name
                                    = destinationObj.get("display_name").getAsString();
                            // Measured from the search center, not the live location;
                            // onLocationChanged recomputes both later.
                            Location.distanceBetween(center.latitude, center.longitude,
                                    destination.position.latitude,
                                    destination.position.longitude, tempResults);
                            destination.distanceMeters = tempResults[0];
                            destination.bearing = tempResults[1];
                            String.format(
                                    "Server query: Destination: %s [%.3f, %.3f], %.1f miles away",
                                    destination.name,
                                    destination.position.latitude,
                                    destination.position.longitude,
                                    destination.distanceMeters / 1609.34f);
                            destinations.add(destination);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Runs on the main thread. A cancelled task returns before clearing searchTask, because
         * the field already holds its replacement.
         */
        @Override
        public void onPostExecute(Object resultObj) {
            if (cancelled) {
                return;
            }
            int result = (Integer) resultObj;
            // Cleared before branching so a later updateNearestParking can start a new search.
            searchTask = null;
            switch (result) {
                case RESULT_QUERY_ERROR:
                    ToastUtils.showMessage(MapHelper.mainActivity, errorMessage);
                    animatePanel(false);
                    break;
                case RESULT_PARSE_ERROR:
                    ToastUtils.showMessage(MapHelper.mainActivity, errorMessage);
                    animatePanel(false);
                    break;
                // Covers RESULT_OK and RESULT_NETWORK_ERROR; a network failure arrives with no
                // destinations and just hides the panel.
                default:
                    if (destinations.size() == 0) {
                        animatePanel(false);
                    } else if (destinations.get(0).distanceMeters < searchRadiusMeters) {
                        nearestParking = destinations.get(0);
                        searchCenter = center;
                        updateArrow(nearestParking.bearing, nearestParking.distanceMeters, 500);
                        // The panel appears only if still enabled; otherwise animatePanel(false)
                        // keeps it hidden.
                        animatePanel(enabled);
                    } else {
                        // No destination is close enough; offer the nearest ones in a dialog
                        animatePanel(false);
                        // The dialog is shown only while the activity reports being resumed.
                        if (mainActivity.resumed) {
                            NearbyCitiesDialog dialog = new NearbyCitiesDialog();
                            dialog.destinations = destinations;
                            dialog.show(mainActivity.getFragmentManager(), null);
                        }
                        // Recording the center here too stops updateNearestParking from querying
                        // again until the map moves more than 10 miles from it.
                        searchCenter = center;
                        // Mark this as invalid so it will not be used in the future
                        nearestParking.position = null;
                    }
            }
        }

    }

    // Static entry point to animatePanel for callers holding a MapHelper.
    public static void setPanelShown(MapHelper helper, boolean shown) {
        helper.animatePanel(shown);
    }

    // Turns on the facility layer and off the meter layer, with a toast, and saves the change;
    // when facilityLayer is already on it does nothing, leaving the meter layer as it is.
    public static void enableLotsLayer() {
        if (!ParkingPrefs.facilityLayer) {
            ToastUtils.showToast(R.string.enabling_lots_layer, Toast.LENGTH_LONG);
            ParkingPrefs.facilityLayer = true;
            ParkingPrefs.meterLayer = false;
            ParkingPrefs.savePreferences(MelnerioApplication.instance);
        }
    }

    /**
     * @return a square bounding box with sides of the given length, centered at the given location
     */
    public static LatLngBounds boundsAround(LatLng location, float radiusMeters) {
        // Distance from the center to a corner of the square
        double semiRadius = radiusMeters * Math.sqrt(2) / 2.0f;
        // The half side is radiusMeters/2, so a corner lies radiusMeters*sqrt(2)/2 away; bearings
        // -135 and 45 give the south-west and north-east corners of a box whose sides roughly
        // follow latitude and longitude lines.
        final LatLng lowerLeft = offsetLatLng(location, -135, semiRadius);
        final LatLng upperRight = offsetLatLng(location, 45, semiRadius);
        return new LatLngBounds(lowerLeft, upperRight);
    }

    /**
     * @return the point at the given bearing and distance from the given location
     */
    public static LatLng offsetLatLng(LatLng location, double bearingDegrees, double distanceMeters) {
        // Great-circle destination formula: lat2 = asin(sin lat1 cos d + cos lat1 sin d cos b) and
        // lon2 = lon1 + atan2(sin b sin d cos lat1, cos d - sin lat1 sin lat2), where d is the
        // angular distance and b the bearing.
        double latitude = Math.toRadians(location.latitude);
        double longitude = Math.toRadians(location.longitude);
        double bearing = Math.toRadians(bearingDegrees);
        // Angular distance on a sphere with a radius of 6371 km
        double angularDistance = distanceMeters / 1000.0 / 6371.0;
        double newLatitude = Math.asin(
                Math.cos(bearing) * (Math.sin(angularDistance) * Math.cos(latitude))
                        + Math.cos(angularDistance) * Math.sin(latitude));
        double newLongitude = Math.atan2(
                Math.cos(latitude) * (Math.sin(angularDistance) * Math.sin(bearing)),
                Math.cos(angularDistance) - Math.sin(newLatitude) * Math.sin(latitude)) + longitude;
        return new LatLng(Math.toDegrees(newLatitude), Math.toDegrees(newLongitude));
    }

    // Writes the distance text, picks the pointer side and slides the panel toward the matching
    // screen edge; the slide is animated only while the panel is visible, otherwise it jumps.
    public final void updateArrow(float bearing, float distanceMeters, int transitionMs) {
        if (distanceText == null) {
            distanceText = (TextView) findViewById(R.id.distance);
        }

        // Meters to miles
        float distanceMiles = distanceMeters / 1609.34f;
        // Format the distance to one decimal place
        String distanceString = String.format(
                "%.1f %s", distanceMiles, MelnerioApplication.instance.getString(R.string.miles));

        distanceText.setText(distanceString);

        // The arrow will be drawn to point towards the closest parking spot
        ArrowDirection direction;
        // distanceBetween gives bearings from -180 to 180: 100 gives Right, 170 or -170 gives
        // Bottom, -90 gives Left; 45 and -45 fall to Top, 135 to Right, -135 to Left.
        if ((bearing >= -45) && (bearing <= 45)) {
            direction = ArrowDirection.Top;
        } else if (bearing > 45 && bearing <= 135) {
            direction = ArrowDirection.Right;
        } else if (bearing > 135 || bearing < -135) {
            direction = ArrowDirection.Bottom;
        } else {
            direction = ArrowDirection.Left;
        }

        // The drawn shape depends on arrowDirection, so a redraw is requested only when the side
        // changes.
        if (direction != arrowDirection) {
            invalidate();
        }
        arrowDirection = direction;

        // A 0-degree angle corresponds to a factor of 0.5; -45 -> 0; 45 -> 1
        final float xFactor = angleToFactor(bearing);
        // Shifting by 90 turns the same curve into a vertical factor: bearing 0 gives x 0.5 and y
        // 0 (top middle), 90 gives x 1 and y 0.5 (right middle), 180 gives x 0.5 and y 1 (bottom
        // middle).
        float yFactor = angleToFactor(bearing - 90);

        // For example, bearing -60 gives xFactor 0 and left-aligned text, while 60 gives 1 and
        // right-aligned text.
        if (xFactor < 0.1f) {
            // The panel is at the left edge, so the text is aligned to the left
            distanceText.setGravity(Gravity.LEFT);
        } else if (xFactor > 0.9f) {
            distanceText.setGravity(Gravity.RIGHT);
        } else {
            distanceText.setGravity(Gravity.CENTER);
        }

        if (getVisibility() == View.VISIBLE) {
            animateOffset(xFactor, yFactor, transitionMs);
        } else {
            animateOffset(xFactor, yFactor, 0);
        }
    }

    // Order of checks: a parkable of the current region within 5 miles comes first. Otherwise the
    // server is queried when there is no previous search or the user is more than 10 miles from
    // it. Otherwise the remembered result is refreshed. Needs mainActivity.mapCenter and a
    // current region.
    public void updateNearestParking() {
        // While disabled, neither the region nor the server is consulted.
        if (!enabled) {
            animatePanel(false);
            return;
        }
        // While the map is touched and the panel is shown, leave the panel as it is
        if (userTouching && panelShown) {
            return;
        }
        // Find the nearest parkable of the current region
        float[] currResult = new float[2];
        ParkingResult nearest = new ParkingResult();
        // Start above any real distance so that the first parkable is taken
        nearest.distanceMeters = Float.MAX_VALUE;
        // Measures straight distance from the map center, not the user's location; with no
        // parkables, nearest keeps MAX_VALUE and the server branch runs.
        for (Parkable parkable : MainActivity.activeInstance.regionManager.currentRegion.getParkables()) {
            Location.distanceBetween(
                    mainActivity.mapCenter.latitude,
                    mainActivity.mapCenter.longitude,
                    parkable.pos.latitude,
                    parkable.pos.longitude,
                    currResult);
            if (currResult[0] < nearest.distanceMeters) {
                nearest.position = parkable.pos;
                nearest.distanceMeters = currResult[0];
                nearest.bearing = currResult[1];
            }
        }
        // For example, a parkable 3 miles (about 4828 m) away is within 8047 m and is shown
        // directly.
        if (nearest.distanceMeters <= nearbyRadiusMeters) {
            String.format(
                    "Found parking within %.1f miles",
                    nearestParking.distanceMeters / 1609.34f);
            // Replaces the object, so a server result is dropped and later refreshes measure to
            // this parkable.
            nearestParking = nearest;
            updateArrow(nearest.bearing, nearest.distanceMeters, 500);
            animatePanel(true);
        } else {
            if (searchCenter == null) {
                String.format(
                        "Did not find parking within %.0f miles; querying server",
                        5.0f);
                searchParkingOnServer();
            } else {
                // Distance from the center of the last server query
                float[] tempResults = new float[2];
                Location.distanceBetween(
                        searchCenter.latitude,
                        searchCenter.longitude,
                        mainActivity.mapCenter.latitude,
                        mainActivity.mapCenter.longitude,
                        tempResults);

                // For example, 12 miles (about 19312 m) from the last search center exceeds 16093
                // m and starts a query.
                if (tempResults[0] > noQueryRadiusMeters) {
                    searchParkingOnServer();
                } else {
                    // Still near the last query: refresh the remembered result
                    if (nearestParking.position != null) {
                        Location.distanceBetween(
                                mainActivity.mapCenter.latitude,
                                mainActivity.mapCenter.longitude,
                                nearestParking.position.latitude,
                                nearestParking.position.longitude,
                                tempResults);
                        nearestParking.distanceMeters = tempResults[0];
                        float sourceDistance = nearestParking.distanceMeters;
                        nearestParking.bearing = tempResults[1];
                        updateArrow(nearestParking.bearing, sourceDistance, 500);
                        animatePanel(true);
                    }
                }
            }
        }
    }

    /**
     * 0 -> 0.5, 45 -> 1, -45 -> 0
     *
     * @return a number between 0 and 1 inclusive
     */
    public final float angleToFactor(float diff) {
        final float thinness = 2.0f;
        float alpha = diff / 45.0f;
        float normalized;
        if ((alpha >= -thinness) && (alpha <= thinness)) {
            normalized = 0.5f * alpha + 0.5f;
        } else if (alpha > thinness) {
            normalized = -0.5f * alpha + 2.5f;
        } else {
            normalized = -0.5f * alpha - 1.5f;
        }
        return Math.min(1.0f, Math.max(0.0f, normalized));
    }

    /**
     * @param xFactor value for x from 0–1
     * @param yFactor value for y from 0–1
     */
    public final void animateOffset(float xFactor, float yFactor, int transitionMs) {
        // Sizes are 0 before layout, and offsets built from them would be meaningless.
        if (!((getWidth() > 0 && getHeight() > 0 && screenWidth > 0 && screenHeight > 0))) {
            return;
        }
        float arrowWeight = 10.0f * AppConfig.onePixelDp;
        float xOffset =
                (((screenWidth - getWidth()) - (2 * arrowWeight)) * xFactor + arrowWeight);
        float yOffset = (((screenHeight - getTop() - getHeight()) - (2 * arrowWeight))
                * yFactor + arrowWeight);
        ObjectAnimator currXAnimator = ObjectAnimator.ofFloat(
                this, "TranslationX", getTranslationX(), xOffset);
        ObjectAnimator currYAnimator = ObjectAnimator.ofFloat(
                this, "TranslationY", getTranslationY(), yOffset);
        currXAnimator.setDuration(transitionMs);
        currYAnimator.setDuration(transitionMs);
        // Cancelling first stops an older slide from competing with the new one; the new animators
        // start from the current translation, so the move continues from wherever it stopped.
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        moveAnimator = new AnimatorSet();
        moveAnimator.playTogether(currXAnimator, currYAnimator);
        moveAnimator.start();
    }

    // Starts a ParkingSearchTask at the map center unless one is already running for a center
    // within 10 miles; a farther one is flagged cancelled and replaced, but its request is not
    // interrupted.
    public final void searchParkingOnServer() {
        if (searchTask != null) {
            // Keep a running search whose center is close to the current position
            float[] result = new float[2];
            Location.distanceBetween(
                    mainActivity.mapCenter.latitude,
                    mainActivity.mapCenter.longitude,
                    searchTask.center.latitude,
                    searchTask.center.longitude,
                    result);
            if (result[0] < noQueryRadiusMeters) {
                return;
            }
            searchTask.cancelled = true;
        }
        searchTask = new ParkingSearchTask(mainActivity.mapCenter);
        searchTask.execute(new Void[0]);
    }

    /**
     * Fades the panel in or out
     */
    public final void animatePanel(boolean visible) {
        // Only a change of state starts a fade, so repeated calls with the same value do nothing.
        if (visible && !panelShown) {
            panelShown = true;
            // Removing listeners before cancelling keeps an unfinished fade-out from setting
            // INVISIBLE after this fade-in.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.removeAllListeners();
                alphaAnimator.cancel();
            }
            alphaAnimator = ObjectAnimator.ofFloat(this, "Alpha", 0.0f, 1.0f);
            alphaAnimator.start();
            // The panel takes the map's touches only while shown, and hands them back to the map screen.
            setVisibility(View.VISIBLE);
            mapFragment.touchListener = this;
        } else if (!visible && panelShown) {
            panelShown = false;
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.removeAllListeners();
                alphaAnimator.cancel();
            }
            // The view stays visible while fading and becomes INVISIBLE only at the end, so it
            // then stops drawing and taking taps.
            alphaAnimator = ObjectAnimator.ofFloat(this, "Alpha", 1.0f, 0.0f);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            alphaAnimator.start();
            // Touches go back to the activity as soon as the fade-out starts.
            mapFragment.touchListener = mainActivity;
        }
    }

    @Override
    public void onTouchStarted() {
        // Holds off panel changes in updateNearestParking until the touch ends.
        userTouching = true;
        // The map screen hears the touches the panel takes while shown.
        mainActivity.onTouchStarted();
    }

    @Override
    public void onTouchReleased() {
        userTouching = false;
        mainActivity.onTouchReleased();
        // Once the drag ends, the panel is re-evaluated for the new map center.
        updateNearestParking();
    }

    @Override
    public void onClick(View view) {
        if (nearestParking.position == null) {
            return;
        }
        // setVisibility(false) clears enabled, so updateNearestParking hides the panel and later
        // location and touch updates leave it hidden until it is enabled again.
        setVisibility(false);
        enableLotsLayer();
        // Enable the lots layer and zoom in on the nearest parking spot
        CameraUpdate locationUpdate = CameraUpdateFactory.newLatLngZoom(nearestParking.position, 17.1f);
        mainActivity.googleMap.animateCamera(locationUpdate);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowPaint.setColor(getResources().getColor(R.color.semi_transparent_box));
        final float arrowThickness = 4 * AppConfig.onePixelDp;

        arrowPaint.setStrokeWidth(arrowThickness);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setAntiAlias(true);

        int leftDistance = getPaddingLeft();
        int rightDistance = getPaddingRight();
        if (arrowBox == null) {
            arrowBox = (LinearLayout) findViewById(R.id.box);
        }
        int arrowLength = arrowBox.getWidth();
        int arrowHeight = arrowBox.getHeight();
        Path arrowPath = new Path();
        arrowPath.moveTo(leftDistance, rightDistance);
        if (arrowDirection == ArrowDirection.Top) {
            // The point is as wide as the box is tall and centered on that edge: a 300 by 60 box
            // with left padding 20 gives a base from x 140 to 200 and a tip at x 170.
            int xOffset = (arrowLength - arrowHeight) / 2 + leftDistance;
            arrowPath.lineTo(xOffset, rightDistance);
            arrowPath.lineTo(xOffset + (arrowHeight / 2), arrowThickness);
            arrowPath.lineTo(xOffset + arrowHeight, rightDistance);

        }
        // Top line segment
        arrowPath.lineTo(leftDistance + arrowLength, rightDistance);

        // Right line segment
        if (arrowDirection == ArrowDirection.Right) {
            arrowPath.lineTo(leftDistance * 2 + arrowLength - arrowThickness,
                    rightDistance + (arrowHeight / 2));
        }
        arrowPath.lineTo(leftDistance + arrowLength, rightDistance + arrowHeight);
        // Bottom line segment
        if (arrowDirection == ArrowDirection.Bottom) {
            int xOffset = (arrowLength - arrowHeight) / 2 + leftDistance;
            arrowPath.lineTo(xOffset + arrowHeight, rightDistance + arrowHeight);
            arrowPath.lineTo(xOffset + (arrowHeight / 2),
                    rightDistance * 2 + arrowHeight - arrowThickness);
            arrowPath.lineTo(xOffset, rightDistance + arrowHeight);
        }
        arrowPath.lineTo(leftDistance, rightDistance + arrowHeight);
        // Left line segment
        if (arrowDirection == ArrowDirection.Left) {
            // The tip sits arrowThickness in from the view's left edge, at half the box's height.
            arrowPath.lineTo(arrowThickness, rightDistance + (arrowHeight / 2));
        }
        arrowPath.lineTo(leftDistance, rightDistance);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }

    // Overloads View.setVisibility with a boolean: it sets enabled and re-runs
    // updateNearestParking, which shows or hides the panel, rather than changing visibility
    // directly.
    public void setVisibility(boolean visible) {
        enabled = visible;
        updateNearestParking();
    }

    // Keeps the remembered spot's distance and bearing current for the given location, which may
    // differ from the map center that updateNearestParking measures from.
    @Override
    public void onLocationChanged(LatLng location) {
        if (!enabled) {
            return;
        } else if (nearestParking.position == null) {
            return;
        }

        // Update the panel to reflect the current distance and bearing of the parking spot
        float[] data = new float[2];
        Location.distanceBetween(
                location.latitude,
                location.longitude,
                nearestParking.position.latitude,
                nearestParking.position.longitude,
                data);
        nearestParking.distanceMeters = data[0];
        nearestParking.bearing = data[1];
        // Only animate if a move animation is already in progress
        int updateDuration = moveAnimator != null && moveAnimator.isRunning() ? 250 : 0;

        updateArrow(nearestParking.bearing, nearestParking.distanceMeters, updateDuration);
    }
}
