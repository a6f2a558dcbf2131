/*
 * Tracks the one parkable currently selected on the map for a MainActivity and keeps its marker
 * and the space details panel in step with it. setCurrentParkable marks the parkable selected,
 * creates or refreshes its marker, shows its details, and opens or updates the
 * SpaceDetailsFragment in the bottom layout. reset drops the selection and redraws a visible
 * marker in its unselected form, while clear hides the parkable and forgets it.
 * updatecurrentMarker swaps in a newer instance equal to the selected one after a region reload,
 * carrying a meter's segment selection over. All of them read and write the shared currentParkable
 * field.
 */
package com.melnerio.consumer.beans;

import android.view.Gravity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.SpaceDetailsFragment;

import app.client.core.CameraDispatcher;
import app.util.MiscUtilsKt;
import app.parkings.ParkingStore;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectedParkableManager {
	/**
	 * Null when nothing is selected. setCurrentParkable sets it, clear and reset null it, and
	 * updatecurrentMarker replaces it with an equal newer instance.
	 */
	public Parkable currentParkable;

	public final Logger logger = LoggerFactory.getLogger(SelectedParkableManager.class);

	public final MainActivity activity;

	public SelectedParkableManager(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dismisses the details panel even when nothing is selected. Unlike reset, it neither clears
	 * the selected flag nor redraws the marker.
	 */
	public void clear(){
		activity.dismissSpaceDetails();
		if(currentParkable != null){
			currentParkable.hide();
		}
		currentParkable = null;

	}
	public Parkable getCurrentParkable() {
		return currentParkable;
	}

	/**
	 * Does nothing when nothing is selected. With overridePanel false the selection is dropped but
	 * the details panel stays open.
	 */
	public void reset(boolean overridePanel) {
		if(currentParkable != null) {
			if(overridePanel) {
				activity.dismissSpaceDetails();
			}
			currentParkable.setIsSelectedParking(false);
			// Markers that are not shown are left alone. A parkable that is neither a Facility nor
			// a Meter only has its flag cleared.
			if(currentParkable.isMarkerShown()) {
				if(currentParkable instanceof Facility){
					final Facility currentFacility = (Facility) currentParkable;
					// Hiding and then showing the marker redraws it with the selected flag now
					// false. The facility's extra details are removed.
					currentFacility.hideMarker();
					currentFacility.hideExtraDetails();
					currentFacility.showMarker(activity);
				} else if (currentParkable instanceof Meter) {
					currentParkable.hideMarker();
					// A meter gets a plain marker back only in compact layout at the current zoom
					// level, and its details are shown again in either case.
					if(MiscUtilsKt.isCompactLayout(activity.zoomLevel)) {
						currentParkable.showMarker(activity);
					}
					currentParkable.showDetails(activity, true);
				}
			}
			currentParkable = null;

		}
	}
	/**
	 * A null argument changes nothing and keeps the previous selection.
	 */
	public void setCurrentParkable(Parkable parkable){
		if(parkable != null) {
			currentParkable = parkable;
			
			// Without a map marker one is created; an existing marker is refreshed in place.
			if(parkable.getMapMarker() == null) {
				// Take the most recent parking record
				Iterator<ParkingStore.ParkingRecord> iter = ParkingStore.parkings.iterator();
				ParkingStore.ParkingRecord lastParking = null;
				
				// Walks the whole iterator to keep its last element. With no records lastParking
				// stays null, so the else branch runs.
				while (iter.hasNext()) {
					lastParking = iter.next();
				}
				
				// A selected meter whose id matches the last record's zone gets the two-argument
				// showMarker with false, and its selected-parking flag is not set here.
				if ((currentParkable instanceof Meter) && (currentParkable.isSelected()) && (lastParking != null) && (lastParking.zoneId.equals(currentParkable.id))) {
					currentParkable.showMarker(activity, false);
				} else {
	
					currentParkable.setIsSelectedParking(true);
					currentParkable.showMarker(activity);
				}
			}else{
				currentParkable.setIsSelectedParking(true);
				currentParkable.refreshMarker(activity);
			}

			if(currentParkable instanceof Facility){
				Facility selected = (Facility) currentParkable;
				selected.showExtraDetails(activity);
			} else {
				currentParkable.showDetails(activity, true);
			}

			
			// No matter what type of marker was selected, we want to show "space info"
			CameraDispatcher.navigating = false;
			
			// Reuses a panel already attached under this tag, so repeated selections update it
			// rather than stacking fragments.
			SpaceDetailsFragment existingFragment = (SpaceDetailsFragment)activity.getSupportFragmentManager().findFragmentByTag(SpaceDetailsFragment.TAG);
			if(existingFragment != null){
				existingFragment.updateSpaceDetails();
			}else {
				activity.logger.trace("Opening lot info panel");
				final Fragment fragment = new SpaceDetailsFragment();
				FragmentManager manager = activity.getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				// The same slide transition is used for enter and exit, so the panel comes up from
				// the bottom edge and goes back down to it.
				Slide transition = new Slide();
				transition.setSlideEdge(Gravity.BOTTOM);
				fragment.setEnterTransition(transition);
				fragment.setExitTransition(transition);

				transaction.add(R.id.bottom_layout, fragment, SpaceDetailsFragment.TAG);
				// Putting the transaction on the back stack lets the back button remove the panel.
				transaction.addToBackStack((String)null);
				transaction.commit();
				activity.bottomControlView.hidePanel();
			}
		}
		
	}

	/**
	 * Adopts the first object in result that equals the selected parkable but is a different
	 * instance. Nothing changes if nothing is selected or no such object exists.
	 */
	public void updatecurrentMarker(Region result) {
		logger.trace("Updating current parking marker");
		if(currentParkable != null) {
			for(Parkable parkable : result.getParkables()) {
				if(parkable.equals(currentParkable) && parkable != currentParkable) {
					// carry the segment selection over to the new meter instance
					if(parkable instanceof Meter) {
						Meter newModel = (Meter)parkable;
						Meter oldModel = (Meter)currentParkable;
						newModel.setSelectedSegmentId(oldModel.getSelectedSegmentId());
						newModel.setSelectedPolylineIndex(oldModel.getSelectedPolylineIndex());
						// Only the shared prefix of segments is used. With 3 new and 5 old
						// segments, indices 0 to 2 are checked, and an id is copied only where the
						// old segment's id was generated.
						final int count = (newModel.segments.size() < oldModel.segments.size()) ?
								newModel.segments.size() : oldModel.segments.size();
						for (int idx = 0; idx < count; idx++) {
							if (oldModel.segments.get(idx).generatedId) {
								newModel.segments.get(idx).segmentId = oldModel.segments.get(idx).segmentId;
							}
						}
					}
					logger.trace("Showing new current parking marker");
					currentParkable = parkable;
					currentParkable.setIsSelectedParking(true);
					// The marker is drawn later on refreshHandler. The null check covers a clear
					// or reset that runs before the posted task.
					activity.refreshHandler.post(() -> {
						if(currentParkable != null) {
							currentParkable.showMarker(activity);
						}
					});
					break;
				}
			}
		}
		
	}
}
