/*
 * Shows a map for the assignment screen with a rate box that switches between a progress spinner
 * and details, and with no parking markers. The map arrives asynchronously: onResume calls
 * ensureMapFragment, which requests it, and onMapReady sets the starting camera and registers this
 * activity for camera events. Every camera event refreshes the inherited zoomLevel, mapCenter and
 * visibleBounds and cancels pending region work; only onCameraIdle asks regionManager to recompute
 * regions and update the map. A ParkingPrefs flag marks the screen as open from onCreate until
 * onDestroy.
 */
package com.melnerio.consumer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melnerio.abm.R;
import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.beans.SelectedParkableManager;
import com.melnerio.consumer.beans.meter.MeterRegionManager;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.MapFragmentWithTouch;
import com.melnerio.consumer.fragment.ParkingListFragment;

import app.location.LocationTracker;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;


import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignmentsActivity extends MapActivity implements
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback {
    public final Logger log = LoggerFactory.getLogger(AssignmentsActivity.class);

    @BindView(R.id.rate_box_wrapper)
    public RelativeLayout rateBoxWrapper;
    @BindView(R.id.rate_box_progress)
    public ProgressBar rateBoxProgress;
    @BindView(R.id.rate_box)
    public LinearLayout rateBox;

    @Override
    public void moveCamera(LatLng latLng) {
        // Not in use
    }

    @Override
    public void onCameraMove() {
        onCameraChanged(googleMap.getCameraPosition());
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Saved before onCameraChanged overwrites zoomLevel, so the logs show the zoom from before
        // the move next to the current one.
        lastZoomLevel = zoomLevel;
        onCameraChanged(googleMap.getCameraPosition());
    }

    @Override
    public void onCameraIdle() {
        onCameraChanged(googleMap.getCameraPosition());

        // Regions are recomputed from the visibleBounds that onCameraChanged stored just above,
        // and only then is the map updated.
        regionManager.manageMapRegion();
        regionManager.updateMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.trace("Creating new MelneRio map activity");

        setContentView(R.layout.assignment_map_layout);

        rateBoxProgress.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        ToastUtils.setupActionBar(getSupportActionBar(), R.string.assignment, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        ParkingPrefs.initialize(this);
        ParkingPrefs.assignmentMapOpen = true;

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that null overwrites any earlier
        // customTimeMode value.
        ParkingPrefs.customTimeMode = intent.getStringExtra("FLAG_MODE_CUSTOM_TIME");

        // regionManager must exist before onResume, which calls into it.
        regionManager = new MeterRegionManager(this);
        refreshHandler = new Handler();
    }

    @Override
    public SelectedParkableManager getSelectedParkableManager() {
        // This screen has no selection, map helper or list, so each of these three getters returns
        // null to any caller.
        return null;
    }

    @Override
    public MapHelper getMapHelper() {
        return null;
    }

    @Override
    public ParkingListFragment getParkingListFragment() {
        return null;
    }

    @Override
    public void onDestroy() {
        log.trace("Destroying activity");
        super.onDestroy();

        ParkingPrefs.assignmentMapOpen = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        ensureMapFragment();

        // visibleBounds here is whatever the last camera event stored, and it may still be null
        // before the first one.
        regionManager.invalidateRegions(false);
        regionManager.scheduleUpdate(visibleBounds);
    }

    public void ensureMapFragment() {
        // A map already delivered is reused; otherwise getMapAsync calls onMapReady later. The
        // cast requires the R.id.map fragment to be a MapFragmentWithTouch.
        if (googleMap != null) {
            return;
        }
        MapFragmentWithTouch mapFragment = (MapFragmentWithTouch)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (googleMap != null) {
            log.trace("Setting up new map");

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.setIndoorEnabled(false);

            // Hiding GoogleMap controls
            UiSettings googleMapUiSettings = googleMap.getUiSettings();
            googleMapUiSettings.setZoomControlsEnabled(false);
            googleMapUiSettings.setCompassEnabled(false);
            googleMapUiSettings.setMyLocationButtonEnabled(false);
            googleMapUiSettings.setRotateGesturesEnabled(true);
            googleMapUiSettings.setMapToolbarEnabled(false);
            googleMapUiSettings.setTiltGesturesEnabled(true);

            // Loading initial view
            mapCenter = new LatLng(ParkingPrefs.lastKnownLat, ParkingPrefs.lastKnownLon);
            // Zero stands for no saved state: a zoom of 0 takes the default, and a center of
            // exactly 0,0 falls back first to the last device location and then to the default_lat
            // and default_lon strings. Example: saved zoom 0 and center 0,0 with no last location
            // give zoom 17.2 at the string defaults.
            zoomLevel = ParkingPrefs.lastKnownZoom;
            if (zoomLevel == 0) {
                // Default map zoom
                zoomLevel = 17.2f;
            }
            if (mapCenter.latitude == 0 && mapCenter.longitude == 0) {
                Location loc = LocationTracker.getLastLocation();
                if (loc != null) {
                    log.trace("Using current location");
                    mapCenter = new LatLng(loc.getLatitude(),loc.getLongitude());
                }
            } else {
                log.trace("Using last location");
            }

            if (mapCenter.latitude == 0 && mapCenter.longitude == 0) {
                // Default map center
                log.trace("Using default location");
                // Double.valueOf throws NumberFormatException if either string does not hold a
                // number.
                mapCenter = new LatLng(
                        Double.valueOf(getString(R.string.default_lat)),
                        Double.valueOf(getString(R.string.default_lon)));
            }
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(mapCenter, zoomLevel);
            googleMap.moveCamera(camera);

            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraMoveListener(this);
            mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        }

        // When bounds are already known from an earlier camera event, regions are invalidated with
        // true so their data is reloaded.
        if (visibleBounds != null) {
            ParkingPrefs.initialize(this);
            ensureMapFragment();
            log.trace("Found current region during onCreateOptionsMenu - reloading data");
            regionManager.invalidateRegions(true);
        }
    }

    @Override
    public void setViewMode(ViewMode mode) {
        // Only Detailed and Progress change the views; any other mode leaves them as they are.
        switch (mode) {
            case Detailed:
                log.trace("Set rate box mode: Detailed");
                rateBoxProgress.setVisibility(View.GONE);
                rateBox.setVisibility(View.VISIBLE);
                break;
            case Progress:
                log.trace("Set rate box mode: Progress");
                rateBoxProgress.setVisibility(View.VISIBLE);
                rateBox.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showParkables(List<Parkable> parkables) {
        // Parkables are not being shown
    }

    @Override
    public void refreshMap() {}

    /**
     * Called for every camera event; removeUpdates cancels work scheduled earlier, so a moving
     * camera keeps postponing region updates until onCameraIdle.
     */
    public void onCameraChanged(CameraPosition cameraPosition) {
        regionManager.removeUpdates();

        zoomLevel = cameraPosition.zoom;
        log.info("Previous zoom level = " + lastZoomLevel);
        log.info("Current zoom level = " + zoomLevel);
        visibleBounds = calculateVisibleBounds();
        mapCenter = cameraPosition.target;
        // The format prints longitude before latitude.
        log.trace(String.format("Camera change: [%f, %f] @%f",
                mapCenter.longitude, mapCenter.latitude, cameraPosition.zoom));
    }
}
