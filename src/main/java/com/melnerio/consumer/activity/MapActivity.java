package com.melnerio.consumer.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.beans.RegionManager;
import com.melnerio.consumer.beans.SelectedParkableManager;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.ParkingListFragment;

import app.parkings.ParkingPrefs;
import app.support.AppConfig;

import java.util.List;

/**
 * Base of the map screens: the map, its camera state and the region manager that loads parkables
 * for the visible bounds.
 */
public abstract class MapActivity extends MelnerioActivity {

    public enum ViewMode { Overview, Detailed, Progress }

    public GoogleMap googleMap;
    public View mapView;
    public RegionManager regionManager;
    public LatLng mapCenter;
    public LatLngBounds visibleBounds;
    public float zoomLevel;
    public float lastZoomLevel;
    /** Map degrees of longitude per dip of the map view, set with the visible bounds. */
    public double degreesPerPixel;
    public boolean isCameraMoving;
    public boolean isDataLoaded;
    public boolean isFirstLoad;
    public boolean zoomToNearestPending;
    public Handler handler;
    public Handler refreshHandler = new Handler(Looper.getMainLooper());

    public abstract MapHelper getMapHelper();

    public abstract SelectedParkableManager getSelectedParkableManager();

    public abstract ParkingListFragment getParkingListFragment();

    public abstract void refreshMap();

    public abstract void setViewMode(ViewMode mode);

    public abstract void showParkables(List<Parkable> parkables);

    public void moveCamera(LatLng latLng) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Lots show from zoom 15, street meters from zoom 13.95.
     */
    public boolean shouldShowMarkers() {
        return zoomLevel >= (ParkingPrefs.meterLayer ? 13.95f : 15f);
    }

    public LatLngBounds calculateVisibleBounds() {
        if (googleMap == null) {
            return null;
        }
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        if (mapView != null && mapView.getWidth() > 0) {
            degreesPerPixel = (bounds.northeast.longitude - bounds.southwest.longitude)
                    / (mapView.getWidth() / AppConfig.onePixelDp);
        }
        return bounds;
    }
}
