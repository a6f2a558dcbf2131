package com.melnerio.consumer.beans;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A street area where parking is metered, as the destination service sends it: a name, a point
 * and the outline, each position as [longitude, latitude].
 */
public class MeteredArea {

    public String name;
    /** Set by FacilityApi.MeteredAreaConverter from the reply's "point". */
    public transient LatLng point;
    public double[][] polygon;

    public List<LatLng> getCoordinates() {
        List<LatLng> coordinates = new ArrayList<>();
        if (polygon != null) {
            for (double[] position : polygon) {
                coordinates.add(new LatLng(position[1], position[0]));
            }
        }
        return coordinates;
    }
}
