/*
 * Stands for one map marker showing a main parkable plus the parkables clustered onto it, with a
 * badge counting them all. getIcon renders the main item's marker layout with the count view into
 * a standalone bitmap. drawIcon builds the marker options on the calling thread and posts the
 * actual map add to the refresh handler. Each drawn marker is registered in the static
 * visibleMarkers map under its marker id, which lets a marker id be mapped back to its cluster;
 * hideMarker removes that entry along with the marker.
 */
package com.melnerio.consumer.beans.parkable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.ui.ShadowTextView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/*
    Combines several parkables into one marker showing
    how many parkables it contains.
*/

public class ClusterItem<T extends Parkable> {

    /**
     * Shared by all instances and keyed by Google Maps marker id; entries are added in drawIcon's
     * posted task and removed in hideMarker.
     */
    public static HashMap<String, ClusterItem> visibleMarkers = new HashMap<>();

    public Marker mapMarker;
    public boolean markerIsDrawn;
    public List<T> clusteredParkables = new ArrayList<>();
    public Parkable mainItem;

    private View drawClusterNumber(Activity activity) {

        View clusterView = LayoutInflater.from(activity).inflate(R.layout.cluster_icon, null);

        TextView clusterNumber = clusterView.findViewById(R.id.markers_count);
        // The main item is not kept in clusteredParkables, hence the +1: a main item with three
        // appended parkables shows "4".
        clusterNumber.setText(String.valueOf(clusteredParkables.size() + 1));
        // Measuring with unspecified specs and laying out at the measured size gives the view real
        // dimensions before it is added to the marker frame.
        clusterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        clusterView.layout(0, 0, clusterView.getMeasuredWidth(),
                clusterView.getMeasuredHeight());

        return clusterView;
    }

    public static HashMap<String, ClusterItem> getVisibleMarkers() {
        return visibleMarkers;
    }

    public void appendClustered(T parkable) {
        clusteredParkables.add(parkable);
    }

    /**
     * Only the marker handle and drawn flag are taken over; the visibleMarkers entry for that
     * marker still maps to the other item.
     */
    public void copy(ClusterItem item) {
        this.mapMarker = item.mapMarker;
        this.markerIsDrawn = item.markerIsDrawn;
    }

    /**
     * mainItem must be set before this is called. The cancelled flag is read when the posted task
     * runs, so a cancellation made after posting still stops the marker from being added and
     * registered.
     */
    public void drawIcon(MapActivity mapActivity, final AtomicBoolean cancelled) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(mainItem.getMarkerPos());

        Bitmap bmp = getIcon(mapActivity);
        marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));

        mapActivity.refreshHandler.post(() -> {
            if (!cancelled.get()) {
                Marker googleMarker = (mapMarker = mapActivity.googleMap.addMarker(marker));
                visibleMarkers.put(googleMarker.getId(), this);
                markerIsDrawn = true;
            }
        });
    }

    // we need to search through clusteredParkables list that contains any number of markers
    // that were included in this cluster icon
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClusterItem))
            return false;

        if (other == this)
            return true;

        ClusterItem otherItem = (ClusterItem) other;

        //return false if size of clusteredParkables list is not the same
        if (otherItem.clusteredParkables.size() != clusteredParkables.size())
            return false;

        // Only membership is checked, so order is ignored but repeats are not counted: [a, a]
        // matches [a, b] from this side, since both have size 2 and every element of the first is
        // in the second.
        for (T parkable : clusteredParkables) {
            // return false if any item was not found
            if (!otherItem.clusteredParkables.contains(parkable))
                return false;
        }
        // Equal clustered lists are not enough; the main items must also be equal, and mainItem
        // must be non-null here.
        return mainItem.equals(otherItem.mainItem);
    }

    public List<T> getClusteredParkables() {
        return clusteredParkables;
    }

    public Bitmap getIcon(Activity activity) {

        // cluster icon consists of the marker icon of the parkable type
        // overlapped by a number view

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.marker, null);

        ShadowTextView amountTextView = frameLayout.findViewById(R.id.amount);

        amountTextView.setBackgroundResource(mainItem.getMarkerResource());

        // The frame is measured and laid out before the count view is added, and the drawing cache
        // is built only after that, so the badge appears in the captured bitmap.
        frameLayout.setDrawingCacheEnabled(true);

        frameLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
        frameLayout.addView(drawClusterNumber(activity));
        frameLayout.buildDrawingCache(true);
        Bitmap getCache = frameLayout.getDrawingCache();

        // A null cache means the view could not be rendered, and this is raised as an
        // AssertionError rather than returning no icon.
        if (getCache == null)
            throw new AssertionError("Could not generate marker!");

        // The cache is copied before it is destroyed and recycled, so the returned bitmap stays
        // usable.
        Bitmap getBmp = Bitmap.createBitmap(getCache);
        frameLayout.destroyDrawingCache();
        frameLayout.setDrawingCacheEnabled(false);
        getCache.recycle();

        return getBmp;
    }

    /**
     * With no marker present, this only resets markerIsDrawn, so repeated calls leave the item
     * hidden.
     */
    public void hideMarker() {
        if (mapMarker != null) {
            visibleMarkers.remove(mapMarker.getId());
            mapMarker.remove();
            mapMarker = null;
        }

        markerIsDrawn = false;
    }

    public boolean isMarkerIsDrawn() {
        return markerIsDrawn;
    }

    public void setMainItem(T mainItem) {
        this.mainItem = mainItem;
    }
}
