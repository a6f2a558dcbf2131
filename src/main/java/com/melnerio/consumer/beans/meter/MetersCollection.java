/*
 * Holds the meters of one region, fetching them through a MeterFetchTask and filtering and drawing
 * their markers. applyFilters runs the base filters first. Outside the assignment map, flag
 * filtering applies only to internal users in flagging mode and uses the time bucket for the
 * current date. On the assignment map, construction and flag filtering use
 * ParkingPrefs.customTimeMode. Markers are drawn only on the assignment map or at compact-layout
 * zoom; otherwise they are hidden via the refresh handler.
 */
package com.melnerio.consumer.beans.meter;

import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.FlaggedModeFilter;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableCollection;

import app.parkings.ParkingPrefs;
import app.util.MiscUtilsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetersCollection extends ParkableCollection<Meter> {
	
	public static final String TAG = "MelneRio/Meter.Collection";
    public static final Logger logger = LoggerFactory.getLogger(MetersCollection.class);

    public FlaggedModeFilter flaggingFilter;

    @Override
    public int getMaxVisibleMarkersCount() {
       return 50;
    }
    
    @Override
    public String toString() {
    	return "parser";
    }

    /**
     * The Constructor
     * @param parkableRegion
     */
	public MetersCollection(Region parkableRegion) {
		super(parkableRegion);
        // applyFilters dereferences this filter, so it is set here in the constructor from the
        // region's activity.
        flaggingFilter = FlaggedModeFilter.getInstance(parkableRegion.getMapActivity());
	}

    /**
     * *
     * @param parkableCollection
     * @return true if any segment of the meter has rates that include the text "construction"
     */
    private boolean constructionFlagged(Meter parkableCollection) {
        String ratesText;
        String rateTextLowercase;
        String includeText = "construction";  //case is ignored
        for (Meter.Segment segment : parkableCollection.segments) {
            if (segment.rates != null) {
                for (String ratesArr : segment.rates) {
                    ratesText = ratesArr;
                    logger.trace(ratesText);
                    rateTextLowercase = ratesText.toLowerCase();
                    if (rateTextLowercase.contains(includeText)) {
                        return true;
                    }
                }
            }
        }


        return false;
    }

    /**
     * *
     * @param parkables
     * @return filtered list of Meters that have a segment with rate text that includes "construction"
     */
    private List<Parkable> filterConstructionFlag(List<Parkable> parkables) {
        // When either preference is off the input list is returned unchanged; otherwise a new list
        // keeps matching meters in their original order, and each parkable is cast to Meter.
        if (ParkingPrefs.userFlaggingMode && ParkingPrefs.flagConstructionValue) {
            ArrayList<Parkable> filteredParkables = new ArrayList<>();
            for (Parkable parkableCollection: parkables) {
                if (constructionFlagged(((Meter) parkableCollection))) {
                    filteredParkables.add(parkableCollection);
                }
            }
            parkables = filteredParkables;
        }

        return parkables;
    }

    private List<Parkable> filterFlagModeCustom(List<Parkable> parkables, String customDate) {
        // Construction filtering runs before the flag filter, so when that preference is on the
        // flag filter only sees construction-flagged meters.
        parkables = filterConstructionFlag(parkables);
        parkables = flaggingFilter.filter(parkables, customDate);
        return parkables;
    }

    private List<Parkable> filterFlagModeNow(List<Parkable> parkables) {
        if (ParkingPrefs.userInternalMode) {
            // Apply flag mode if user flag mode is enabled
            if (ParkingPrefs.userFlaggingMode) {

                // Apply Now filter
                Date now = new Date();
                // The current time is turned into a time-bucket id, passed to the flag filter in
                // the place where the assignment map passes its custom date string.
                String timeBucketId = flaggingFilter.getTimeBucketIdByDate(now);
                parkables = flaggingFilter.filter(filterConstructionFlag(parkables), timeBucketId);
            }
        }
        return parkables;
    }

    @Override
    public List<Parkable> applyFilters(List<Parkable> parkables) {

        List<Parkable> filteredParkables =  super.applyFilters(parkables);

        if (!ParkingPrefs.assignmentMapOpen) {
            filteredParkables = filterFlagModeNow(filteredParkables);
        } else {
            // Apply Custom filter
            String customFlaggedDate = ParkingPrefs.customTimeMode;
            filteredParkables = filterFlagModeCustom(filteredParkables, customFlaggedDate);
        }

        return filteredParkables;
    }

    @Override
    public void fetch(LatLngBounds bounds, MapActivity mapActivity) {
        // fetchTask is assigned before delegating to super.fetch; its completion callback hands
        // the result code and data to onFetchCompletion with the same activity.
        fetchTask = new MeterFetchTask(mapActivity.zoomLevel, bounds, (code, data) -> onFetchCompletion(code, data, mapActivity));
        super.fetch(bounds, mapActivity);
    }

    @Override
    public void showMarkers(MapActivity mapActivity, List<Parkable> parkables) {
        if (ParkingPrefs.assignmentMapOpen || MiscUtilsKt.isCompactLayout(mapActivity.zoomLevel)) {
            drawMarkers(mapActivity, parkables);
        } else {
            // Hiding is posted to the activity's refresh handler rather than run inline.
            mapActivity.refreshHandler.post(() -> hideMarkers(mapActivity));
        }
    }

    public void hideMarkers(MapActivity mapActivity) {
        for (Parkable parkable: parkables) {

            // We don't want to hide the currently selected marker
            if (mapActivity.getSelectedParkableManager() == null || mapActivity.getSelectedParkableManager().getCurrentParkable() != parkable) {
                parkable.hideMarker();
            }
        }
    }

}
