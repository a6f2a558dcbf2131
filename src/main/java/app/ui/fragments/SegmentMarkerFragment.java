/*
 * Adds to the parent map fragment by placing draggable start and end markers on each polyline of
 * the meter's selected segment once the map is ready. For each polyline it builds two
 * marker-to-position maps with the same entries and appends them to the parent's updatedPolylines
 * and originalPolylines, so index i of both lists matches polyline i. computeBearing turns two
 * points into Location objects and returns ModelUtils.getBearing for them.
 */
package app.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.SuggestUpdateMapFragment;

import app.support.AppConfig;
import com.jalteren.sdk.utils.ModelUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SegmentMarkerFragment extends SuggestUpdateMapFragment {
    public static final String TAG = SegmentMarkerFragment.class.getSimpleName();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The parent's setup runs before any marker is added.
        super.onMapReady(googleMap);
        for (List<LatLng> mPolylineLatLngList : meter.getSelectedSegment().polylines) {

            // LinkedHashMap keeps insertion order, so a polyline's start marker comes before its
            // end marker in both maps.
            HashMap<Marker, LatLng> markersHashMapUpdated = new LinkedHashMap<>();
            HashMap<Marker, LatLng> markersHashMapOriginal = new LinkedHashMap<>();

            // only the first and the last point of a polyline get a marker
            for (LatLng temp_latLang : mPolylineLatLngList) {
                Drawable mDrawable;
                // indexOf finds the first equal point, so a point repeated at both ends gets the
                // start icon twice, and a one-point polyline gets only a start marker.
                if (mPolylineLatLngList.indexOf(temp_latLang) == 0) {
                    mDrawable = getResources().getDrawable(R.drawable.start);
                } else if (mPolylineLatLngList.indexOf(temp_latLang) == mPolylineLatLngList.size() - 1) {
                    mDrawable = getResources().getDrawable(R.drawable.end);
                } else {
                    continue;
                }

                // 40 dp converted with AppConfig.onePixelDp; a factor of 2.0, for example, gives
                // an 80 by 80 pixel bitmap, and the cast drops any fraction.
                int w = (int) (AppConfig.onePixelDp * 40);
                int h = (int) (AppConfig.onePixelDp * 40);

                Bitmap mDotBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvasDot = new Canvas(mDotBitmap);
                // The drawable is stretched to fill the whole bitmap before it is drawn.
                mDrawable.setBounds(0, 0, mDotBitmap.getWidth(), mDotBitmap.getHeight());
                mDrawable.draw(canvasDot);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mDotBitmap));
                markerOptions.position(temp_latLang);
                markerOptions.draggable(true);

                Marker m1 = map.addMarker(markerOptions);
                markersHashMapUpdated.put(m1, temp_latLang);
                markersHashMapOriginal.put(m1, temp_latLang);
            }
            updatedPolylines.add(markersHashMapUpdated);
            originalPolylines.add(markersHashMapOriginal);
        }
    }

    public final float computeBearing(LatLng dot1, LatLng dot2) {
        Location locDot1 = new Location("");
        Location locDot2 = new Location("");

        locDot1.setLatitude(dot1.latitude);
        locDot1.setLongitude(dot1.longitude);

        locDot2.setLatitude(dot2.latitude);
        locDot2.setLongitude(dot2.longitude);

        return ModelUtils.getBearing(locDot1, locDot2);
    }

}
