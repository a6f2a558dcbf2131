/*
 * Keeps the facility markers for one region. fetch installs a FacilityFetchTask, then hands
 * control to the parent fetch. Markers are drawn straight through drawMarkers, and at most 30 are
 * visible.
 */
package com.melnerio.consumer.beans.facility;

import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableCollection;

import java.util.List;

public class FacilitiesCollection extends ParkableCollection<Facility> {

  public FacilitiesCollection(Region region) {
    super(region);
  }

  @Override public void fetch(LatLngBounds bounds, MapActivity activity) {
    // The lambda captures activity so that the task's completion passes it, with the outcome and
    // results, to onFetchCompletion.
    fetchTask = new FacilityFetchTask(bounds, (outcome, parkables) -> onFetchCompletion(outcome, parkables, activity));
    super.fetch(bounds, activity);
  }

  @Override public void showMarkers(MapActivity mapActivity, List<Parkable> parkables) {
    drawMarkers(mapActivity, parkables);
  }

  @Override public int getMaxVisibleMarkersCount() {
    return 30;
  }

  @Override public String toString() {
    return "facility";
  }
}
