/*
 * Map region whose meter data and display state live in a MetersCollection created for it. Most
 * Region operations forward to that collection: cancelling, invalidating, the loaded and shown
 * flags, cluster items, staleness and fetch time. fetch, show and hide run the base Region step
 * first and then the collection's. fetch passes the sw/ne rectangle on as the bounds to load.
 */
package com.melnerio.consumer.beans.meter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.parkable.ClusterItem;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableCollection;

import java.util.List;

public class MeterRegion extends Region {

	public MetersCollection metersCollection;

	public MeterRegion(MapActivity mapActivity, LatLng sw, LatLng ne) {
		super(mapActivity, sw, ne);
		this.metersCollection = new MetersCollection(this);
	}

	@Override
	public void cancelFetch() {
		metersCollection.cancelFetch();
	}

	@Override
	public void fetch() {
		super.fetch();
		// LatLngBounds rejects a southwest latitude above the northeast one with an
		// IllegalArgumentException.
		LatLngBounds bounds = new LatLngBounds(sw, ne);
		metersCollection.fetch(bounds, mapActivity);
	}

	@Override
	public boolean fetching() {
		return metersCollection.fetching;
	}

	@Override
	public List<ClusterItem<Parkable>> getClusterItems() {
		return metersCollection.getClusterItems();
	}

	public ParkableCollection getCollection(){
		return metersCollection;
	}

	@Override
	public long getLastFetchTime() {
		return metersCollection.lastFetchTime;
	}

	@Override
	public List<Parkable> getParkables() {
		// Only filtered parkables are returned, so meters removed by the collection's filter are
		// not reported.
		return metersCollection.getFilteredParkables();
	}

	@Override
	public void hide() {
		super.hide();
		metersCollection.hide();
	}

	@Override
	public void invalidate() {
		metersCollection.invalidate();
	}

	@Override
	public void invalidateAndHide() {
		metersCollection.invalidateAndHide();
	}

	@Override
	public boolean isLoaded() {
		return metersCollection.loaded;
	}

	@Override
	public boolean isRegionEmpty(LatLngBounds newBounds) {
		// Stops at the first filtered meter inside newBounds. Meters dropped by the filter do not
		// count, even when they lie inside.
		for (Parkable m : metersCollection.getFilteredParkables()) {
			if (newBounds.contains(m.pos)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setClusters(List<ClusterItem<Parkable>> clusterItems){
		metersCollection.setClusterItems(clusterItems);
	}

	@Override
	public void show(MapActivity mapActivity) {
		super.show(mapActivity);
		metersCollection.show(mapActivity);
	}

	@Override
	public boolean shown() {
		return metersCollection.shown;
	}

	@Override
	public long timeToStale(long now) {
		return metersCollection.timeToStale(now);
	}

	@Override
	public void updateRegionLastFetchTime(long fetchTime) {
		// Written straight into the collection, so timeToStale and getLastFetchTime see this value
		// right away.
		metersCollection.lastFetchTime = fetchTime;
	}
}
