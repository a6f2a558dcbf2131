/*
 * Lets a user drag the point markers of a meter's selected segment on a Google map and returns the
 * new positions to the target fragment. onCreateView builds the meter from the arguments and
 * requests the map, onMapReady stores the map and installs the drag handler and idle listener, and
 * the first onCameraIdle draws the lines and fits the camera. The markers are the keys of the maps
 * in updatedPolylines, and MarkerDragHandler edits those maps in place at each drag end before
 * redrawPolylines repaints them. The done menu item compares those points with the segment's
 * stored polylines and reports back only when one differs.
 */
package com.melnerio.consumer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.meter.Meter;

import app.support.AppConfig;
import app.ui.fragments.SegmentMarkerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The concrete fragment must also be a SegmentMarkerFragment, because onMarkerDragEnd casts the
 * outer fragment to that type and would otherwise throw ClassCastException.
 */
public abstract class SuggestUpdateMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    /** Polylines keyed by their markers */
    public final List<Map<Marker, LatLng>> originalPolylines = new ArrayList<>();
    /**
     * Each map is one editable polyline: its Marker keys identify it and its values, in the map's
     * iteration order, are the points drawn and returned. The drag handler overwrites values in
     * place, and findOriginalPolyline pairs a map here with one in originalPolylines through a
     * shared Marker key.
     */
    public final List<Map<Marker, LatLng>> updatedPolylines = new ArrayList<>();
    public Meter meter;

    /**
     * Null until onMapReady runs; onCreateView checks it so a recreated view does not request the
     * map again, and redrawPolylines needs it set.
     */
    public GoogleMap map;
    /**
     * Holds only the lines drawn for updatedPolylines, which redrawPolylines removes and rebuilds
     * each time; lines for the other segments are kept in each segment's mapPolyLines instead.
     */
    public final List<Polyline> mapPolylines = new ArrayList<>();
    @BindView(R.id.map_type_toggle) public FloatingActionButton mapTypeToggle;

    /** Whether the other segments have been drawn on the map */
    public boolean segmentsDrawn;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroy.
     */
    public Unbinder unbinder;

    /**
     * Map-ready callback. It stores the map, sets type 2, installs the marker-drag handler, then
     * registers this fragment so onCameraIdle() is called.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // set type
        map.setMapType(2);

        // The handler keeps this fragment so it can reach updatedPolylines, findOriginalPolyline
        // and redrawPolylines.
        map.setOnMarkerDragListener(new MarkerDragHandler(this));

        // register for the map callback
        map.setOnCameraIdleListener(this);
    }

    /** Should be called on user adds updates polyline */
    public void redrawPolylines() {
        // Removing the old lines first stops repeated calls from stacking duplicate polylines; an
        // empty updatedPolylines leaves nothing drawn.
        if (!mapPolylines.isEmpty()) {
            for (Polyline line : mapPolylines) {
                line.remove();
            }
            mapPolylines.clear();
        }

        // One line per map, through its values in iteration order, three dp-pixels wide in the
        // updated-parking colour.
        for (Map<Marker, LatLng> polyline : updatedPolylines) {
            PolylineOptions opts = new PolylineOptions();
            opts.addAll(polyline.values());
            opts.color(getResources().getColor(R.color.updated_parking));
            opts.width(3 * AppConfig.onePixelDp);

            Polyline parkingLine = map.addPolyline(opts);
            parkingLine.setVisible(true);
            mapPolylines.add(parkingLine);
        }
    }

    @Override
    public void onCameraIdle() {
        // act once
        if (!segmentsDrawn) {
            // Set before drawing because moveCamera below makes the camera go idle again, as do
            // later pans and zooms; without the flag every idle would add another copy of the
            // segment lines.
            segmentsDrawn = true;

            redrawPolylines();

            // The selected segment is skipped here because its shape comes from the draggable
            // updatedPolylines drawn just above.
            Meter.Segment selectedSegment = meter.getSelectedSegment();
            for (Meter.Segment segment : meter.segments) {
                if (segment.equals(selectedSegment)) {
                    continue;
                }

                for (List<LatLng> polyline : segment.polylines) {
                    PolylineOptions opts = new PolylineOptions();
                    opts.addAll(polyline);
                    opts.color(meter.getColor(segment));
                    opts.width(3 * AppConfig.onePixelDp);

                    Polyline line = map.addPolyline(opts);
                    line.setVisible(true);
                    // Stored on the segment rather than in mapPolylines, so redrawPolylines never
                    // removes these lines.
                    segment.mapPolyLines.add(line);
                }
            }

            // The bounds cover only the meter position and the points of the selected segment, so
            // other segments may lie off screen.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(meter.pos);

            for (List<LatLng> streetLike : meter.getSelectedSegment().polylines) {

                for (LatLng latLng : streetLike) {
                    builder.include(latLng);
                }
            }

            // The cast applies to the scaled product. For example, 2.75 gives a padding of 82.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (AppConfig.onePixelDp * 30));
            map.moveCamera(cameraUpdate);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_segment_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.suggest_map_layout, container, false);
        unbinder = ButterKnife.bind(this, root);

        setHasOptionsMenu(true);

        // when map has not been initialized
        if (map == null) {
            ((MapFragmentWithTouch) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }

        // Rebuilt from the "space" bundle each time the view is created, so the arguments must
        // contain that bundle.
        meter = Meter.createFromBundle(getArguments().getBundle("space"));

        return root;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Releases the views bound in onCreateView; the binding throws IllegalStateException if
        // unbind runs a second time.
        unbinder.unbind();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.update_done: {
                FragmentActivity containerActivity = getActivity();
                // Popping the back stack is queued, not immediate, so this method still runs to
                // the end and sends the result.
                containerActivity.getSupportFragmentManager().popBackStack();

                // Copies each map's values into a plain list in the same order, giving the
                // ArrayList put into the result Intent.
                ArrayList<List<LatLng>> parkingPolylines = new ArrayList<>();
                for (Map<Marker, LatLng> polyline : updatedPolylines) {
                    List<LatLng> parkingPolyline = new ArrayList<>();
                    parkingPolylines.add(parkingPolyline);

                    for (LatLng parkingPoint : polyline.values()) {
                        parkingPolyline.add(parkingPoint);
                    }
                }

                // check whether any point has moved
                List<List<LatLng>> oldPolylines = meter.getSelectedSegment().polylines;
                boolean positionsChanged = false;

                // Polyline i here is paired with polyline i of the selected segment, so the
                // segment needs at least as many polylines as updatedPolylines. A point counts as
                // moved only when no equal LatLng exists anywhere in the old list, so points [A,
                // B] reordered to [B, A] report no change. The loop stops at the first moved
                // point.
                for (int i = 0; i < updatedPolylines.size() && !positionsChanged; ++i) {
                    List<LatLng> oldMarker = oldPolylines.get(i);
                    List<LatLng> updatedMarker = parkingPolylines.get(i);

                    for (LatLng updated : updatedMarker) {
                        if (!oldMarker.contains(updated)) {
                            positionsChanged = true;
                            break;
                        }
                    }
                }

                if (positionsChanged) {
                    // return changes to the target fragment
                    Intent result = new Intent();
                    result.putExtra("new_segments_positions", parkingPolylines);
                    // Delivered by calling the target fragment's onActivityResult directly with
                    // RESULT_OK; when no point moved nothing is sent.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Uses the first key of the given map to find the original map that holds the same Marker.
     * When no original holds it, or originalPolylines is empty, the argument itself is returned.
     * With a non-empty originalPolylines, an empty argument makes next() throw
     * NoSuchElementException.
     */
    public Map<Marker, LatLng> findOriginalPolyline(Map<Marker, LatLng> updatedPolyline) {
        for (Map<Marker, LatLng> original : originalPolylines) {
            // any marker of the updated polyline identifies it
            Marker anyMarker = updatedPolyline.keySet().iterator().next();

            if (original.containsKey(anyMarker)) {
                return original;
            }
        }

        return updatedPolyline;
    }

    /**
     * Keeps a dragged segment marker on its segment: the drop point is projected onto the line
     * from the segment's start to its end, and the lines are redrawn.
     */
    public static class MarkerDragHandler implements GoogleMap.OnMarkerDragListener {
        /**
         * Back-reference used to reach updatedPolylines, findOriginalPolyline and redrawPolylines.
         */
        public final SuggestUpdateMapFragment outer;

        public MarkerDragHandler(SuggestUpdateMapFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Scans every updated polyline for an entry keyed by the dropped marker; moved records
            // a hit so the lines are redrawn once at the end.
            Iterator<Map<Marker, LatLng>> polylines = outer.updatedPolylines.iterator();
            boolean moved = false;
            while (polylines.hasNext()) {
                Map<Marker, LatLng> polyline = polylines.next();
                for (Map.Entry<Marker, LatLng> entry : polyline.entrySet()) {
                    if (entry.getKey().equals(marker)) {
                        SegmentMarkerFragment segmentMarkerFragment = (SegmentMarkerFragment) outer;
                        int count = 0;
                        LatLng start = null;
                        LatLng end = null;
                        // Start becomes the polyline's first point and end its last, in iteration
                        // order; together they fix the segment's direction.
                        for (Map.Entry<Marker, LatLng> point : polyline.entrySet()) {
                            if (count == 0) {
                                start = point.getValue();
                            } else {
                                end = point.getValue();
                            }
                            count++;
                        }
                        Iterator<Map.Entry<Marker, LatLng>> entries = polyline.entrySet().iterator();
                        int markerIndex = 0;
                        // markerIndex is the marker's position in the map's iteration order, used
                        // below to pick the fallback point.
                        while (entries.hasNext() && !entries.next().getKey().equals(marker)) {
                            markerIndex++;
                        }
                        float segmentBearing = segmentMarkerFragment.computeBearing(start, end);
                        float markerBearing = segmentMarkerFragment.computeBearing(start, marker.getPosition());
                        // abs is the angle in degrees between the segment's bearing and the
                        // bearing from start to the dropped marker.
                        float abs = Math.abs(segmentBearing - markerBearing);
                        float[] results = new float[2];
                        Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, start.latitude, start.longitude, results);
                        double distance = results[0];
                        // Distance times this cosine is the part of the drop point that lies along
                        // the segment: 100 m from start at 60 degrees off the bearing gives 50 m.
                        // Beyond 90 degrees the cosine is negative, so the point lands behind
                        // start.
                        double cos = Math.cos(Math.toRadians(abs));
                        // Moves from the segment start along its bearing by the projected distance
                        double angularDistance = (distance * cos) / 6371009.0d;
                        // The lines below follow the spherical destination-point formula: latitude
                        // is asin(sin lat1 cos d + cos lat1 sin d cos bearing) and longitude is
                        // lng1 + atan2(sin bearing sin d cos lat1, cos d - sin lat1 sin lat2),
                        // where d is the angular distance.
                        double bearing = Math.toRadians(segmentBearing);
                        double startLat = Math.toRadians(start.latitude);
                        double startLng = Math.toRadians(start.longitude);
                        double cosDistance = Math.cos(angularDistance);
                        double sinDistance = Math.sin(angularDistance);
                        double sinStartLat = Math.sin(startLat);
                        double scaledCosLat = sinDistance * Math.cos(startLat);
                        double sinEndLat = (Math.cos(bearing) * scaledCosLat) + (cosDistance * sinStartLat);
                        double deltaLng = Math.atan2(Math.sin(bearing) * scaledCosLat, cosDistance - (sinStartLat * sinEndLat));
                        LatLng projected = new LatLng(Math.toDegrees(Math.asin(sinEndLat)), Math.toDegrees(startLng + deltaLng));
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // The box is built from the original points, so the check tests the
                        // projection against the rectangle those points span, not against the line
                        // itself.
                        Iterator<LatLng> originalPoints = segmentMarkerFragment.findOriginalPolyline(polyline).values().iterator();
                        while (originalPoints.hasNext()) {
                            builder.include(originalPoints.next());
                        }
                        if (!builder.build().contains(projected)) {
                            // Outside the original polyline's bounds: fall back to the marker's original point
                            projected = (LatLng) new ArrayList<>(segmentMarkerFragment.findOriginalPolyline(polyline).values()).get(markerIndex);
                        }
                        // setValue changes the entry without altering the map's structure, so the
                        // surrounding entrySet loop stays valid; the marker is then moved to the
                        // stored point.
                        entry.setValue(projected);
                        marker.setPosition(projected);
                        moved = true;
                    }
                }
            }
            if (moved) {
                outer.redrawPolylines();
            }
        }
    }
}
