/*
 * Orders Parkable items for the parking list: sticky items first, then reservable ones, then the
 * cheaper before the more expensive. The fragment argument is not used.
 */
package app.ui.fragments;

import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.ParkingListFragment;

import java.util.Comparator;

public class ParkableComparator implements Comparator {
    public ParkableComparator(ParkingListFragment fragment) {}

    @Override
    public int compare(Object parkable1, Object parkable2) {
        // The casts throw ClassCastException if the list holds anything other than Parkable.
        Parkable lhs = (Parkable) parkable1;
        Parkable rhs = (Parkable) parkable2;

        // sticky on top
        if (lhs.sticky && !rhs.sticky) {
            return -1;
        } else if (!lhs.sticky && rhs.sticky) {
            return 1;
        }

        // reservable first, then by cost
        double diff = lhs.getCost() - rhs.getCost();

        // Cost decides only when both items share the same sticky and reservable state; e.g. costs
        // 2.5 and 4.0 give a diff of -1.5, so the first item sorts ahead.
        if (lhs.isReservable() && !rhs.isReservable()) {
            return -1;
        } else if (!lhs.isReservable() && rhs.isReservable()) {
            return 1;
        } else if (diff < 0) {
            return -1;
        } else if (diff == 0) {
            return 0;
        }
        return 1;
    }
}
