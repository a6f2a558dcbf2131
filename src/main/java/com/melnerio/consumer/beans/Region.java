package com.melnerio.consumer.beans;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.parkable.ClusterItem;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One fetched area of the map, wider than the visible bounds so that small camera moves stay
 * inside it. Subclasses hand the work to their parkable collection. The request and network flags
 * are shared by every region.
 */
public abstract class Region {

    public static boolean requestsOutstanding;
    public static boolean networkUnavailable;
    public static Calendar networkUnavailableMessageLast;

    public final Logger logger = LoggerFactory.getLogger(Region.class);

    public MapActivity mapActivity;
    public final LatLng sw;
    public final LatLng ne;

    public Region(MapActivity mapActivity, LatLng sw, LatLng ne) {
        this.mapActivity = mapActivity;
        this.sw = sw;
        this.ne = ne;
    }

    /**
     * The visible bounds grown by half their height and width on every side.
     */
    public static LatLngBounds makeNewRegionCoords(LatLngBounds visible) {
        double latMargin = (visible.northeast.latitude - visible.southwest.latitude) / 2;
        double lngMargin = (visible.northeast.longitude - visible.southwest.longitude) / 2;
        return new LatLngBounds(
                new LatLng(visible.southwest.latitude - latMargin, visible.southwest.longitude - lngMargin),
                new LatLng(visible.northeast.latitude + latMargin, visible.northeast.longitude + lngMargin));
    }

    public abstract void cancelFetch();

    public abstract boolean fetching();

    public abstract List<ClusterItem<Parkable>> getClusterItems();

    public abstract long getLastFetchTime();

    public abstract List<Parkable> getParkables();

    public abstract void invalidate();

    public abstract void invalidateAndHide();

    public abstract boolean isLoaded();

    public abstract boolean isRegionEmpty(LatLngBounds bounds);

    public abstract void setClusters(List<ClusterItem<Parkable>> clusters);

    public abstract boolean shown();

    public abstract long timeToStale(long now);

    public abstract void updateRegionLastFetchTime(long time);

    public void fetch() {
        logger.trace("Fetching " + this);
    }

    public void hide() {
        logger.trace("Hiding " + this);
    }

    /** The region's parkables also go to the map screen's list view. */
    public void show(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
        mapActivity.showParkables(getParkables());
    }

    public boolean visible() {
        return shown();
    }

    public boolean stale() {
        return timeToStale(System.currentTimeMillis()) == 0;
    }

    /**
     * True while the given bounds lie wholly inside this region.
     */
    public boolean boundsOverlapedBy(LatLngBounds bounds) {
        LatLngBounds own = new LatLngBounds(sw, ne);
        return own.contains(bounds.southwest) && own.contains(bounds.northeast);
    }

    /**
     * A region that has no clusters yet takes the old region's, so they are kept through the
     * switch.
     */
    public void mergeCollisionMarkers(Region old) {
        if (getClusterItems().isEmpty()) {
            setClusters(old.getClusterItems());
        }
    }

    public MapActivity getMapActivity() {
        return mapActivity;
    }

    public LatLng getSw() {
        return sw;
    }

    public LatLng getNe() {
        return ne;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + sw + ", " + ne + "]";
    }
}
