package g.i.a.b.n.j;

import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;

import app.ui.fragments.SegmentMarkerFragment;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.fragment.SuggestUpdateMapFragment.MarkerDragHandler;
import app.maps.model.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Binder stub for marker drag callbacks. Every branch casts this to g.i.a.b.n.r and its field a to
 * MarkerDragHandler, so a subclass must satisfy both casts.
 */
public abstract class u extends zzb implements t {
    public u() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override // com.google.android.gms.internal.maps.zzb
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            zzt markerDelegate = zzu.zzg(data.readStrongBinder());
            g.i.a.b.n.r bridge = (g.i.a.b.n.r) this;
            c.z.a.a(markerDelegate);
            if (((MarkerDragHandler) bridge.a) == null) {
                throw null;
            }
            reply.writeNoException();
            return true;
        }
        if (code != 2) {
            if (code != 3) {
                return false;
            }
            zzt markerDelegate = zzu.zzg(data.readStrongBinder());
            g.i.a.b.n.b_2.i_2 listener = ((g.i.a.b.n.r) this).a;
            b_2 marker = new b_2(markerDelegate);
            MarkerDragHandler markerDragHandler = (MarkerDragHandler) listener;
            // One marker can appear in several polyline maps. Every match is moved, and the redraw
            // runs once at the end.
            Iterator<Map<b_2, LatLng>> polylines = markerDragHandler.outer.updatedPolylines.iterator();
            boolean moved = false;
            while (polylines.hasNext()) {
                Map<b_2, LatLng> polyline = polylines.next();
                for (Map.Entry<b_2, LatLng> entry : polyline.entrySet()) {
                    if (entry.getKey().equals(marker)) {
                        SegmentMarkerFragment segmentMarkerFragment = (SegmentMarkerFragment) markerDragHandler.outer;
                        if (segmentMarkerFragment == null) {
                            throw null;
                        }
                        int count = 0;
                        LatLng start = null;
                        LatLng end = null;
                        // start takes the first entry's value and end the last, following the
                        // map's iteration order. A map with one entry leaves end null.
                        for (Map.Entry<b_2, LatLng> point : polyline.entrySet()) {
                            if (count == 0) {
                                start = point.getValue();
                            } else {
                                end = point.getValue();
                            }
                            count++;
                        }
                        Iterator<Map.Entry<b_2, LatLng>> entries = polyline.entrySet().iterator();
                        int markerIndex = 0;
                        // markerIndex counts entries before the marker. It indexes the original
                        // polyline's values, so both maps must iterate in the same order.
                        while (entries.hasNext() && !entries.next().getKey().equals(marker)) {
                            markerIndex++;
                        }
                        float segmentBearing = segmentMarkerFragment.computeBearing(start, end);
                        float markerBearing = segmentMarkerFragment.computeBearing(start, marker.getPosition());
                        // This is the angle between the segment and the start-to-marker line. Its
                        // cosine projects the marker's distance onto the segment: 100 m at 60
                        // degrees off gives 50 m along it.
                        float abs = Math.abs(segmentBearing - markerBearing);
                        float[] results = new float[2];
                        Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, start.latitude, start.longitude, results);
                        double distance = results[0];
                        double cos = Math.cos(Math.toRadians(abs));
                        Double.isNaN(distance);
                        Double.isNaN(distance);
                        Double.isNaN(distance);
                        Double.isNaN(distance);
                        Double.isNaN(distance);
                        // Moves from the segment start along its bearing by the projected distance
                        double angularDistance = (distance * cos) / 6371009.0d;
                        double bearing = Math.toRadians(segmentBearing);
                        double startLat = Math.toRadians(start.latitude);
                        double startLng = Math.toRadians(start.longitude);
                        double cosDistance = Math.cos(angularDistance);
                        double sinDistance = Math.sin(angularDistance);
                        double sinStartLat = Math.sin(startLat);
                        double scaledCosLat = sinDistance * Math.cos(startLat);
                        // This is the destination-point formula on a sphere. The atan2 below gives
                        // the longitude offset from the start.
                        double sinEndLat = (Math.cos(bearing) * scaledCosLat) + (cosDistance * sinStartLat);
                        double deltaLng = Math.atan2(Math.sin(bearing) * scaledCosLat, cosDistance - (sinStartLat * sinEndLat));
                        // Longitude is not wrapped here; LatLng normalises it in its constructor.
                        LatLng projected = new LatLng(Math.toDegrees(Math.asin(sinEndLat)), Math.toDegrees(startLng + deltaLng));
                        // The box spanning the original polyline's points limits where a projected
                        // marker may land.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        Iterator<LatLng> originalPoints = segmentMarkerFragment.findOriginalPolyline(polyline).values().iterator();
                        while (originalPoints.hasNext()) {
                            builder.include(originalPoints.next());
                        }
                        if (!builder.build().contains(projected)) {
                            // Outside the original polyline's bounds: fall back to the marker's original point
                            projected = (LatLng) new ArrayList<>(segmentMarkerFragment.findOriginalPolyline(polyline).values()).get(markerIndex);
                        }
                        // Writing through the entry updates the polyline map in place during
                        // iteration. The map and the visible marker must both change.
                        entry.setValue(projected);
                        marker.setPosition(projected);
                        moved = true;
                    }
                }
            }
            // The redraw runs only when at least one entry changed.
            if (moved) {
                markerDragHandler.outer.redrawPolylines();
            }
        } else {
            zzt markerDelegate = zzu.zzg(data.readStrongBinder());
            g.i.a.b.n.r bridge = (g.i.a.b.n.r) this;
            c.z.a.a(markerDelegate);
            if (((MarkerDragHandler) bridge.a) == null) {
                throw null;
            }
        }
        reply.writeNoException();
        return true;
    }
}
