/*
 * Orders amenities by the integer resource the facility looks up for each amenity id, so the sort
 * follows that resource value rather than the ids themselves.
 */
package app.ui.listeners;

import com.melnerio.consumer.activity.ParkableDetailsActivity;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.Comparator;

public class AmenitySortComparator implements Comparator {
    public final ParkableDetailsActivity activity;

    public AmenitySortComparator(final ParkableDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object one, Object two) {
        Parkable.Amenity oneA = (Parkable.Amenity) one;
        Parkable.Amenity twoA = (Parkable.Amenity) two;
        Integer oneI = activity.facility.findAmenityResourseById(oneA.id, false);
        Integer twoI = activity.facility.findAmenityResourseById(twoA.id, false);

        // Items that are not amenities throw ClassCastException, and a null lookup result throws
        // NullPointerException.
        return oneI.compareTo(twoI);
    }
}
