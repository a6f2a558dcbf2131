package com.melnerio.consumer.beans;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

import app.parkings.ParkingPrefs;

/**
 * The marker of the user's saved car on the map. The position is kept in ParkingPrefs in
 * micro-degrees.
 */
public class CarMarker {

    public final MainActivity activity;
    public Marker savedCarMarker;

    public CarMarker(MainActivity activity) {
        this.activity = activity;
    }

    public LatLng getSavedCarPos() {
        return new LatLng(ParkingPrefs.savedCarLat * 1e-06, ParkingPrefs.savedCarLon * 1e-06);
    }

    /**
     * Draws the saved car again once the map is there.
     */
    public void onResume() {
        if (ParkingPrefs.carMarkerSaved) {
            showSavedCar();
        }
    }

    public void showSavedCar() {
        if (activity.googleMap == null) {
            return;
        }
        if (savedCarMarker != null) {
            savedCarMarker.remove();
        }
        savedCarMarker = activity.googleMap.addMarker(new MarkerOptions()
                .position(getSavedCarPos())
                .title(activity.getString(R.string.your_car_is_here))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
    }

    public void clearCurrentCar() {
        if (savedCarMarker != null) {
            savedCarMarker.remove();
            savedCarMarker = null;
        }
        ParkingPrefs.carMarkerSaved = false;
        ParkingPrefs.savedCarLat = 0;
        ParkingPrefs.savedCarLon = 0;
        ParkingPrefs.savePreferences(activity);
    }
}
