/*
 * Drives region loading and the metered-area overlay for meters as the map camera and data change.
 * manageMapRegion decides whether a new region fetch is needed. In overview mode it starts none
 * and cancels an in-flight one. It starts a first region when none exists, or a replacement when
 * the visible bounds leave the current region or forceRegionCreation asks for one. Each started
 * fetch switches the activity to the Progress view. updateCamera swaps between overview, with
 * detail hidden and the metered areas drawn, and marker mode, where the overlay is hidden and the
 * map refreshed.
 */
package com.melnerio.consumer.beans.meter;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.RegionManager;

import app.support.MeteredAreaOverlay;
import app.parkings.ParkingPrefs;

public class MeterRegionManager extends RegionManager {

    public MeterRegionManager(MapActivity mapActivity) {
        super(mapActivity);
    }

    /**
     * In internal mode the polygons are hidden unless the user turned them on; otherwise the
     * overlay is redrawn, passing whether the activity's data has loaded.
     */
    private void manageMeteredArea() {
        if (ParkingPrefs.userInternalMode && !ParkingPrefs.userShowPolygons) {
            MeteredAreaOverlay.hideMeteredAreas();
        } else {
            MeteredAreaOverlay.updateMeteredAreas(mapActivity, mapActivity.isDataLoaded);
        }
    }

    @Override
    public Region getInstance(MapActivity mapActivity, LatLng position, LatLng activePosition) {
        return new MeterRegion(mapActivity, position, activePosition);
    }

    @Override
    public void manageMapRegion() {
        boolean showRegion;

        if (!mapActivity.shouldShowMarkers()) {
            // if overview mode, cancel region load if running
            if (currentRegion != null && currentRegion.fetching()) {
                currentRegion.cancelFetch();
            }
            showRegion = false;
        } else if (currentRegion == null) {
            currentRegion = createRegion();
            currentRegion.fetch();
            showRegion = true;
        } else if (!currentRegion.boundsOverlapedBy(mapActivity.visibleBounds) || forceRegionCreation()) {
            cancelRegionLoad();

            currentRegion = createRegion();
            currentRegion.fetch();

            showRegion = true;
        } else {
            showRegion = false;
        }

        // Only a newly started fetch switches to the Progress view; the overview and keep-current
        // branches leave the view mode as it is.
        if (showRegion) {
            mapActivity.setViewMode(MapActivity.ViewMode.Progress);
        }
    }

    @Override
    public void updateCamera() {
        // update overview polygon if necessary
        if (!mapActivity.shouldShowMarkers()) {
            logger.trace("Removing detailed features at new zoom");

            hideDetailedFeatures();

            mapActivity.isFirstLoad = false;
            manageMeteredArea();
            mapActivity.getMapHelper().setVisibility(false);
            mapActivity.setViewMode(MapActivity.ViewMode.Overview);
        } else {
            // always hide polygon if in lower level
            MeteredAreaOverlay.hideMeteredAreas();
            mapActivity.refreshMap();
        }
    }

    @Override
    public void updateMap() {

        // While any region request is outstanding this returns early, so neither the regions nor
        // the map are refreshed.
        if (Region.requestsOutstanding) {
            return;
        }

        if (mapActivity.shouldShowMarkers()) {
            refreshRegions();
        } else {
            // The map helper is null-checked here and hidden only when it exists.
            if (mapActivity.getMapHelper() != null) {
                mapActivity.getMapHelper().setVisibility(false);
            }
        }
        mapActivity.refreshMap();
    }
}
