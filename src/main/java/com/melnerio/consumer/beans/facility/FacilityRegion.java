/*
 * Map region that delegates fetching, visibility, clustering and staleness to one
 * FacilitiesCollection, which the constructor creates with this region as its owner. fetch runs
 * the parent fetch and then fetches facilities within the region's corners. The loaded, shown and
 * fetching states and the last fetch time are all read from or written to the collection.
 */
package com.melnerio.consumer.beans.facility;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.parkable.ClusterItem;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.List;

public class FacilityRegion extends Region {
  public FacilitiesCollection facilitiesCollection;

  public FacilityRegion(MapActivity mapActivity, LatLng sw, LatLng ne) {
    super(mapActivity, sw, ne);
    facilitiesCollection = new FacilitiesCollection(this);
  }

  @Override public void cancelFetch() {
    facilitiesCollection.cancelFetch();
  }

  @Override public void fetch() {
    super.fetch();

    // Bounds are rebuilt from sw and ne on every fetch, so the current corners are used each time.
    LatLngBounds bounds = new LatLngBounds(sw, ne);
    facilitiesCollection.fetch(bounds, mapActivity);
  }

  @Override public boolean fetching() {
    return facilitiesCollection.fetching;
  }

  @Override public List<ClusterItem<Parkable>> getClusterItems() {
    return facilitiesCollection.getClusterItems();
  }

  public FacilitiesCollection getFacilitiesCollection() {
    return facilitiesCollection;
  }

  @Override public long getLastFetchTime() {
    return facilitiesCollection.lastFetchTime;
  }

  @Override public List<Parkable> getParkables() {
    return facilitiesCollection.getFilteredParkables();
  }

  @Override public void hide() {
    super.hide();
    facilitiesCollection.hide();
  }

  /**
   * Unlike hide and show, invalidate, invalidateAndHide and cancelFetch do not call the parent
   * method and only reach the collection.
   */
  @Override public void invalidate() {
    facilitiesCollection.invalidate();
  }

  @Override public void invalidateAndHide() {
    facilitiesCollection.invalidateAndHide();
  }

  @Override public boolean isLoaded() {
    return facilitiesCollection.loaded;
  }

  @Override public boolean isRegionEmpty(LatLngBounds bounds) {
    // Only filtered parkables are checked, so a box that holds only filtered-out facilities counts
    // as empty. The loop returns false at the first facility inside the bounds.
    for (Parkable facility : facilitiesCollection.getFilteredParkables()) {
      if (bounds.contains(facility.pos)) {
        return false;
      }
    }
    return true;
  }

  @Override public void setClusters(List<ClusterItem<Parkable>> clusters) {
    facilitiesCollection.setClusterItems(clusters);
  }

  @Override public void show(MapActivity mapActivity) {
    super.show(mapActivity);
    facilitiesCollection.show(mapActivity);
  }

  @Override public boolean shown() {
    return facilitiesCollection.shown;
  }

  @Override public long timeToStale(long maxAge) {
    return facilitiesCollection.timeToStale(maxAge);
  }

  @Override public void updateRegionLastFetchTime(long time) {
    // Writes straight to the collection's field, the same value that getLastFetchTime reads.
    facilitiesCollection.lastFetchTime = time;
  }
}
