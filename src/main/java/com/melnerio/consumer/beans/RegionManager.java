/*
 * Keeps the map's parking data as two regions, the current one and the previous one, and drives
 * their refresh cycle. Subclasses decide how a region is built and how the map and camera update.
 * This base decides when to swap regions, hides or shows their markers, and reads prices and
 * currency from whichever region has data, falling back to the old one. A Handler posts
 * UpdateRegionsRunnable, which replaces a stale current region with a fresh fetch and reschedules
 * itself. refreshRegions shows the loaded result and schedules the next staleness check.
 */
package com.melnerio.consumer.beans;

import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RegionManager {

    public final Logger logger = LoggerFactory.getLogger(RegionManager.class);

    /**
     * The region whose markers are or will be shown. oldRegion keeps the last loaded one so its
     * data stays usable while a replacement fetches.
     */
    public Region currentRegion;
    public Region oldRegion;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this manager, and the refresh task runs there.
     */
    public Handler uiHandler;

    /**
     * One shared instance, so removeCallbacks can drop any pending post before a new one is made.
     */
    public UpdateRegionsRunnable updateRegionsTask;

    public MapActivity mapActivity;

    public RegionManager(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
        uiHandler = new Handler();
        updateRegionsTask = new UpdateRegionsRunnable();
    }


    public abstract void manageMapRegion();

    public abstract Region getInstance(final MapActivity c, final LatLng sw, final LatLng ne);

    public abstract void updateMap();

    public abstract void updateCamera();

    /**
     * Milliseconds until the current region goes stale, capped at one minute. With no region it
     * waits the full 60000 ms.
     */
    private long timeToStale() {
        final long now = System.currentTimeMillis();
        return currentRegion != null ? Math.min(currentRegion.timeToStale(now), 60000L) : 60000L;
    }

    /**
     * With nothing in flight, the current region is kept as the fallback. Otherwise its fetch is
     * stopped and oldRegion is left as it was.
     */
    public void cancelRegionLoad() {
        if (!Region.requestsOutstanding) {
            oldRegion = currentRegion;
        } else {
            currentRegion.cancelFetch();
        }
    }

    /**
     * Widens the visible bounds through Region.makeNewRegionCoords and has the subclass build a
     * region for those corners. visibleBounds must be non-null.
     */
    public Region createRegion() {
        final LatLngBounds b = Region.makeNewRegionCoords(mapActivity.visibleBounds);
        return getInstance(mapActivity, b.southwest, b.northeast);
    }

    /**
     * True only when the zoom crosses level 16 in either direction: 15.5 to 16 gives true, while
     * 16 to 17 or 14 to 15 gives false.
     */
    public boolean forceRegionCreation() {
        final float lastZoomLevel = mapActivity.lastZoomLevel;
        final float zoomLevel = mapActivity.zoomLevel;
        return (lastZoomLevel < 16 && zoomLevel >= 16) || (lastZoomLevel >= 16 && zoomLevel < 16);
    }

    /**
     * Takes the currency of the first parkable in the current region, or of the old region if the
     * current one has none. Returns an empty string when neither has any.
     */
    public String getCurrency() {
        List<Parkable> parkables = new ArrayList<>();
        if (this.currentRegion != null) {
            parkables = this.currentRegion.getParkables();
        }
        if (parkables.size() == 0 && this.oldRegion != null) {
            parkables = this.oldRegion.getParkables();
        }
        return parkables.size() != 0 ? parkables.get(0).currency : "";
    }

    /**
     * @return The maximum price of all loaded parkables rounded to the next integer
     */
    public int getMaxPrice() {
        // The maximum starts at 0, so a current region whose rates are all zero or below counts as
        // empty and the old region is tried instead. A maximum of 2.1 is returned as 3.
        double price = 0;
        if (this.currentRegion != null) {
            for (Parkable parkable : this.currentRegion.getParkables()) {
                if (price < parkable.getRate()) {
                    price = parkable.getRate();
                }
            }
        }
        if (price == 0 && this.oldRegion != null) {
            for (Parkable parkable : this.oldRegion.getParkables()) {
                if (price < parkable.getRate()) {
                    price = parkable.getRate();
                }
            }
        }
        return (int) Math.ceil(price);
    }

    public void hideDetailedFeatures() {
        if (this.currentRegion != null && this.currentRegion.shown()) {
            logger.trace("Hiding all visible markers");
            this.currentRegion.hide();
        }
        if (this.oldRegion != null && this.oldRegion.shown()) {
            this.oldRegion.hide();
            logger.trace("Hiding all visible markers");
        }
        if (mapActivity.getMapHelper() != null) {
            mapActivity.getMapHelper().setVisibility(false);
        }
    }

    /**
     * Unlike hideDetailedFeatures, this also invalidates the shown regions' data rather than only
     * hiding their markers.
     */
    public void invalidateAndHide() {
        logger.trace("Hiding all visible markers");
        if (this.currentRegion != null && this.currentRegion.shown()) {
            this.currentRegion.invalidateAndHide();
        }
        if (this.oldRegion != null && this.oldRegion.shown()) {
            this.oldRegion.invalidateAndHide();
        }
        if (mapActivity.getMapHelper() != null) {
            mapActivity.getMapHelper().setVisibility(false);
        }
    }

    public void invalidateRegions(final boolean moveMarkers) {
        logger.trace("Updating all regions");
        mapActivity.setViewMode(MapActivity.ViewMode.Progress);
        if (mapActivity.getMapHelper() != null) {
            mapActivity.getMapHelper().setVisibility(false);
        }
        // Regions are created lazily once the map reports bounds. Without bounds nothing is
        // created and only the task below runs.
        if (currentRegion == null && mapActivity.visibleBounds != null) {
            currentRegion = createRegion();
        }
        if (currentRegion != null) {
            currentRegion.cancelFetch();
            // Moving markers discards both regions' markers and starts a fresh region for the
            // current view. Otherwise the existing region is invalidated in place.
            if (moveMarkers) {
                currentRegion.invalidateAndHide();
                if (oldRegion != null) {
                    oldRegion.invalidateAndHide();
                }
                if (mapActivity.visibleBounds != null) {
                    final LatLngBounds b = Region.makeNewRegionCoords(mapActivity.visibleBounds);
                    currentRegion = getInstance(mapActivity, b.southwest, b.northeast);
                }
            } else {
                currentRegion.invalidate();
            }
        }
        // Dropping the pending post first keeps two update cycles from running at once. The task
        // then runs immediately instead of waiting out its delay.
        uiHandler.removeCallbacks(updateRegionsTask);
        updateRegionsTask.run();
    }

    public void refreshRegions() {
        // When offline and an old region exists, the old region becomes current again but takes
        // the current region's last fetch time, so staleness is measured from the latest attempt.
        if (Region.networkUnavailable == true) {
            mapActivity.setViewMode(MapActivity.ViewMode.Detailed);
            if (this.oldRegion != null) {
                final long ts = currentRegion.getLastFetchTime();
                currentRegion = oldRegion;
                currentRegion.updateRegionLastFetchTime(ts);
            }
        } else {
            mapActivity.setViewMode(MapActivity.ViewMode.Detailed);
            if (mapActivity.getMapHelper() != null) {
                mapActivity.getMapHelper().setVisibility(false);
            }

            // Collision markers are carried over from the old region only when the zoom stays on
            // the same side of level 16.
            if (this.oldRegion != null && this.oldRegion.shown()) {
                if (!forceRegionCreation()) {
                    currentRegion.mergeCollisionMarkers(this.oldRegion);
                }
                this.oldRegion.hide();
            }

            if (currentRegion.isLoaded()) {
                currentRegion.show(mapActivity);
                // With no parking in view, the helper of the screen shown points at the nearest one.
                if (mapActivity == MainActivity.activeInstance && currentRegion.isRegionEmpty(mapActivity.visibleBounds)) {
                    mapActivity.getMapHelper().setVisibility(true);
                }
            }

            // The first load centres the camera on the search marker once, then clears the flag.
            if (mapActivity.isFirstLoad) {
                mapActivity.moveCamera(MapSearchProvider.getInstance().getSearchMarker().getPosition());
                mapActivity.isFirstLoad = false;
            }

            if (mapActivity.isCameraMoving) {
                if (mapActivity.googleMap.getCameraPosition() != null) {
                    mapActivity.moveCamera(mapActivity.googleMap.getCameraPosition().target);
                }
            }
        }

        // Both branches reach this call, so each refresh is followed by another staleness check.
        scheduleUpdate(mapActivity.visibleBounds);

        // Tells in-process listeners, through LocalBroadcastManager, that the view mode was just
        // set.
        Intent refreshIntent = new Intent("INTERNAL_MODE_STATE_CHANGED");
        LocalBroadcastManager.getInstance(mapActivity).sendBroadcast(refreshIntent);
    }

    public void removeUpdates() {
        uiHandler.removeCallbacks(updateRegionsTask);
    }

    public void scheduleUpdate(LatLngBounds currentBounds) {
        if (currentBounds == null) {
            return;
        }

        // Rounds the wait up to whole seconds: 12345 ms becomes 13344 and then 13000, while 5000
        // becomes 5999 and then 5000 again.
        long requestedTimeout = timeToStale();
        requestedTimeout += 999;
        requestedTimeout -= (requestedTimeout % 1000);
        logger.trace("Scheduling regions update in " + (requestedTimeout / 1000) + "s");
        uiHandler.postDelayed(updateRegionsTask, requestedTimeout);
    }

    public class UpdateRegionsRunnable implements Runnable {

        @Override
        public void run() {
            boolean foundRegion = false;
            logger.trace("Updating region...");
            mapActivity.setViewMode(MapActivity.ViewMode.Progress);
            if (mapActivity.getMapHelper() != null) {
                mapActivity.getMapHelper().setVisibility(false);
            }
            // Acts only on a region that is stale and not already fetching. A loaded region is
            // kept as oldRegion so its data remains available, and the new region reuses the old
            // corners rather than the current view.
            final Region r = currentRegion;
            if (r != null && mapActivity.visibleBounds != null) {
                if (r.stale() && !r.fetching()) {
                    foundRegion = true;
                    if (currentRegion.isLoaded()) {
                        oldRegion = currentRegion;
                    }
                    currentRegion = getInstance(mapActivity, r.sw, r.ne);
                    currentRegion.fetch();
                }
            }
            // Only a started fetch refreshes the map and reschedules. Otherwise this task posts
            // nothing further and waits for a later scheduleUpdate call.
            if (foundRegion) {
                logger.trace("Found no stale tiles to update");
                mapActivity.refreshMap();
                scheduleUpdate(mapActivity.visibleBounds);
            } else {
                logger.trace("Found no region to update");
            }
        }
    }
}
