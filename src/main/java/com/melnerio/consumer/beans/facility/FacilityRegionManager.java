/*
 * Keeps a single facility region in step with the visible map. When the visible bounds no longer
 * overlap the current region, or forceRegionCreation asks for it, the current region is replaced
 * and refetched. Camera moves only redraw the map. Map updates rebuild regions only when no region
 * request is outstanding.
 */
package com.melnerio.consumer.beans.facility;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.RegionManager;

public class FacilityRegionManager extends RegionManager {

	public FacilityRegionManager(MapActivity activity) {
		super(activity);
	}

	/* (non-Javadoc)
	 * @see com.melnerio.consumer.beans.RegionManager#getInstance(com.melnerio.consumer.activity.MapActivity, com.google.android.gms.maps.model.LatLng, com.google.android.gms.maps.model.LatLng)
	 */
	@Override
	public Region getInstance(MapActivity activity, LatLng sw, LatLng ne) {
		return new FacilityRegion(activity, sw, ne);
	}

	@Override
	public void manageMapRegion() {
		if (this.currentRegion != null) {
			// The old region's load is cancelled before createRegion replaces it, so its pending
			// fetch is dropped instead of running alongside the new one.
			if (!this.currentRegion.boundsOverlapedBy(mapActivity.visibleBounds) || forceRegionCreation()) {
				cancelRegionLoad();
				currentRegion = createRegion();
				currentRegion.fetch();
			}
		} else {
			currentRegion = createRegion();
			currentRegion.fetch();
		}
		// Progress mode is set on every call, including when the current region is kept as it is.
		mapActivity.setViewMode(MapActivity.ViewMode.Progress);
	}

	@Override
	public void updateCamera() {
		this.mapActivity.refreshMap();
	}

	@Override
	public void updateMap() {
		if (Region.requestsOutstanding)
			return;
		refreshRegions();
	}
}
